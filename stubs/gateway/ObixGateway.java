// Stand-in for the pilot site's oBIX gateway, the server that commands the site's devices. It is not
// rebuilt: this plain replacement only holds the points of points.xml in memory, so that the library
// can run against it.
package gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import obix.Bool;
import obix.Err;
import obix.Obj;
import obix.Op;
import obix.Uri;
import obix.io.ObixDecoder;
import obix.io.ObixEncoder;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.http.soap.SoapMapper;
import velsato.framework.obix.requests.InvokeRequest;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.requests.WriteRequest;
import velsato.framework.obix.responses.Response;
import velsato.framework.webservices.transport.http.AbstractHTTPSpot;
import velsato.framework.webservices.transport.http.HTTPAttributes;
import velsato.framework.webservices.transport.http.HTTPConnectionProcessor;
import velsato.framework.webservices.transport.http.HTTPHeader;
import velsato.framework.webservices.transport.http.HTTPPart;
import velsato.framework.webservices.transport.http.HTTPType;
import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

/**
 * One box of the gateway: a port on this machine's loopback address and its tree of points. Each
 * accepted connection gets one SOAP answer and is then closed.
 */
public final class ObixGateway
{
	private final int m_port;
	private final Obj m_points;
	private final ServerSocket m_serverSocket;
	private final Thread m_acceptThread;

	public ObixGateway(int port, Obj points) throws IOException
	{
		m_port = port;
		m_points = points;
		m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		m_acceptThread = new Thread("oBIX gateway stand-in " + port)
		{
			public void run()
			{
				while (!m_serverSocket.isClosed())
				{
					try
					{
						serve(m_serverSocket.accept());
					}
					catch (IOException e)
					{
						// closed
					}
				}
			}
		};
		m_acceptThread.start();
	}

	/** The points of points.xml: one obj per port, named after it. */
	public static Obj loadPoints() throws IOException
	{
		try (InputStream in = ObixGateway.class.getResourceAsStream("points.xml"))
		{
			return ObixDecoder.fromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Starts the home box on 9090 and the garage box on 9091. */
	public static void main(String[] args) throws IOException
	{
		Obj boxes = loadPoints();
		new ObixGateway(9090, boxes.get("9090"));
		new ObixGateway(9091, boxes.get("9091"));
		System.out.println("oBIX gateway stand-in listening on 127.0.0.1, ports 9090 and 9091");
	}

	/** Stops accepting connections; returns once the accepting thread has ended, and with it the socket. */
	public void close() throws IOException, InterruptedException
	{
		m_serverSocket.close();
		m_acceptThread.join();
	}

	private void serve(Socket socket)
	{
		final HTTPConnectionProcessor[] processor = new HTTPConnectionProcessor[1];
		AbstractHTTPSpot spot = new AbstractHTTPSpot()
		{
		};
		spot.addConnectionCreatedListener(created -> processor[0] = created);
		spot.addReceiveListener((header, data) -> answer(processor[0], data));
		new HTTPConnectionProcessor(spot, socket);
	}

	@SuppressWarnings("unchecked")
	private void answer(HTTPConnectionProcessor processor, Hashtable data)
	{
		try
		{
			IRequestResponse request = null;
			for (HTTPPart part : ((Hashtable<String, HTTPPart>) data).values())
			{
				String type = part.attributes.getString("Content-Type");
				if (request == null && type != null && type.contains("text/xml"))
				{
					request = SoapMapper.unmarshal(UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(part.content)), processor.getMyAddress());
				}
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			synchronized (m_points)
			{
				JiBXMarshallingContext context = MarshallingContextFactory.create("jibx", stream);
				new SoapMapper().marshal(context, new Response(handle(request)));
				context.endDocument();
			}

			HTTPPart soapPart = new HTTPPart();
			soapPart.content = stream.toByteArray();
			soapPart.attributes = new HTTPAttributes();
			soapPart.attributes.put("Content-Type", "text/xml; charset=utf-8");
			Hashtable<String, HTTPPart> parts = new Hashtable<String, HTTPPart>();
			parts.put("obix", soapPart);
			HTTPHeader header = new HTTPHeader();
			header.mode = HTTPHeader.RESPONSE;
			processor.sendData(header, parts, HTTPType.MULTIPART_FUNCTION.MIME);
		}
		catch (Exception e)
		{
			System.out.println(m_port + " unreadable request: " + e);
		}
		processor.close();
	}

	private Obj handle(IRequestResponse request)
	{
		String what, uri;
		Obj written = null;
		if (request instanceof ReadRequest)
		{
			what = "read";
			uri = ((ReadRequest) request).uri;
		}
		else if (request instanceof WriteRequest)
		{
			what = "write";
			uri = ((WriteRequest) request).uri;
			written = ((WriteRequest) request).obj;
		}
		else if (request instanceof InvokeRequest)
		{
			what = "invoke";
			uri = ((InvokeRequest) request).uri;
		}
		else
		{
			return log("?", "", new Err("unreadable request"));
		}

		Obj point = find(uri);
		Obj answer = point;
		if (point == null)
		{
			answer = new Err("unknown address " + uri);
		}
		else if (what.equals("write"))
		{
			if (written == null || written.getClass() != point.getClass())
			{
				answer = new Err("wrong type for " + point.getElement() + " " + uri);
			}
			else
			{
				point.decodeVal(written.encodeVal());
			}
		}
		else if (what.equals("invoke"))
		{
			answer = point instanceof Op ? new Bool("result", true) : new Err("not an op " + uri);
		}
		answer.setHref(new Uri(uri));
		return log(what, uri, answer);
	}

	/** The point at the path of the uri, or null. */
	private Obj find(String uri)
	{
		Obj point = m_points;
		for (String name : uri.replaceFirst("^[a-zA-Z]+://[^/]*", "").split("/"))
		{
			if (point != null && !name.isEmpty())
			{
				point = point.get(name);
			}
		}
		return point == m_points ? null : point;
	}

	private Obj log(String what, String uri, Obj answer)
	{
		System.out.println(m_port + " " + what + " " + uri + " -> " + ObixEncoder.toString(answer));
		return answer;
	}
}
