package velsato.framework.obix.http.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.DataErrorRequest;
import velsato.framework.obix.requests.IRequest;
import velsato.framework.obix.responses.DataErrorResponse;
import velsato.framework.obix.responses.IResponse;
import velsato.framework.webservices.transport.http.HTTPAttributes;
import velsato.framework.webservices.transport.http.HTTPHeader;
import velsato.framework.webservices.transport.http.HTTPPart;
import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

/**
 * The Class HTTPSoapNetPort reads/writes the obix SOAP messages
 * transported over HTTP.
 */
public class HTTPSoapNetPort extends AbstractObixNetPort
{
	/**
	 * Only the first part whose Content-Type contains text/xml is parsed into the
	 * request/response. Other typed parts are collected as attachments, and parts with no
	 * Content-Type are skipped.
	 */
	@Override
	public final void receiveDataInternal(HTTPHeader headers, Hashtable<String, HTTPPart> data)
	{
		IRequestResponse requestResponse = null;
		Hashtable<String, byte[]> attachments = new Hashtable<String, byte[]>();

		HTTPPart part;
		String contentType;
		for (String key : data.keySet())
		{
			part = data.get(key);

			if (part.attributes.containsKey("Content-Type"))
			{
				contentType = part.attributes.getString("Content-Type");
				// only the first xml part is parsed, all other parts are attachments
				if (contentType.indexOf("text/xml") > -1 && requestResponse == null)
				{
					try
					{
						ByteArrayInputStream stream = new ByteArrayInputStream(part.content);
						JiBXUnmarshallingContext context = UnmarshallingContextFactory.create("jibx", stream);
						
						try
						{
							// Parse failures are swallowed here so a malformed or non-envelope
							// body reaches the null check below and becomes an error placeholder.
							requestResponse = SoapMapper.unmarshal(context, this.m_sender.getMyAddress());
						}
						catch (Exception e)
						{
						}
						stream.close();
						
						if (requestResponse == null)
						{
							// RESPONSE is the mode sendRequestResponse sets for responses, so the
							// error placeholder keeps the direction of the incoming message.
							if (headers.mode == HTTPHeader.RESPONSE)
							{
								requestResponse = new DataErrorResponse();
							}
							else
							{
								requestResponse = new DataErrorRequest();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					attachments.put(key, data.get(key).content);
				}
			}
		}

		if (requestResponse != null)
		{
			// fireNewData runs while the list lock is held. Because the lock is reentrant, a
			// listener on this thread can drain the list at once through getNewRequestResponses.
			synchronized (this.m_receivedRequestResponses)
			{
				this.m_receivedRequestResponses.add(requestResponse);
				this.fireNewData();
			}
		}
	}

	@Override
	public final synchronized void sendRequestResponse(IRequestResponse request) throws CommunicationException
	{
		// Fails before any marshalling when the port is not connected.
		if (!this.m_isConnected)
		{
			throw new CommunicationException("Connection abborted!");
		}

		Hashtable<String, HTTPPart> data = new Hashtable<String, HTTPPart>();
		HTTPPart soapPart;

		SoapMapper sm = new SoapMapper();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
		{
			JiBXMarshallingContext context = MarshallingContextFactory.create("jibx", stream);
			sm.marshal(context, request);
			context.endDocument();
			stream.write('\r');
			stream.write('\n');
			stream.close();
		}
		catch (Exception e)
		{
			// Nothing is sent when the message cannot be written whole.
			throw new CommunicationException("Can't marshal the message: " + e);
		}
		soapPart = new HTTPPart();
		soapPart.content = stream.toByteArray();
		soapPart.attributes = new HTTPAttributes();
		soapPart.attributes.put("Content-Type", "text/xml; charset=utf-8");
		data.put("obix", soapPart);

		// Requests go out with a default header and responses with the RESPONSE mode. An object that
		// is neither an IRequest nor an IResponse is marshalled but never sent.
		if (request instanceof IRequest)
		{
			this.m_sender.sendData(new HTTPHeader(), data);
		}
		else if (request instanceof IResponse)
		{
			HTTPHeader httpHeader = new HTTPHeader();
			httpHeader.mode = HTTPHeader.RESPONSE;
			this.m_sender.sendData(httpHeader, data);
		}
	}
}
