package velsato.framework.webservices.attachments;

import java.util.Hashtable;

import velsato.framework.webservices.ByteBuffer;
import velsato.framework.webservices.transport.http.HTTPBytesProcessorReader;
import velsato.framework.webservices.transport.http.HTTPPart;
import velsato.framework.webservices.transport.http.HTTPType;
import velsato.framework.webservices.transport.http.IHTTPDataReceiver;

/**
 * Mime receptor.
 */
public final class Mime
{
	/**
	 * Get parts form messages.
	 *
	 * @param bytes           message bytes
	 * @param mainType        main message type
	 * @param receiver        receiver object
	 * @throws java.lang.Exception exception when getting parts
	 */
	public final void fromBytes(byte[] bytes, HTTPType mainType, IHTTPDataReceiver receiver) throws Exception
	{
		// Build start boundary sequence.
		byte[] byteBoundary = mainType.boundaryString.getBytes();
		// Builds "--boundary\r\n"; e.g. boundary "b" gives 5 bytes.
		byte[] startBoundarySequence = new byte[4 + byteBoundary.length];
		startBoundarySequence[0] = 0x2D; // -.
		startBoundarySequence[1] = 0x2D; // -.
		System.arraycopy(byteBoundary, 0, startBoundarySequence, 2, byteBoundary.length); // Attach boundary string.
		startBoundarySequence[byteBoundary.length + 2] = 0x0D; // \r.
		startBoundarySequence[byteBoundary.length + 3] = 0x0A; // \n.

		// Build continue boundary sequence.
		byte[] continueBoundarySequence = new byte[startBoundarySequence.length + 2];
		// Continue boundary is "\r\n--boundary\r\n", two bytes longer than the start boundary.
		System.arraycopy(startBoundarySequence, 0, continueBoundarySequence, 2, startBoundarySequence.length); // Copy previous boundary sequence.
		continueBoundarySequence[0] = 0x0D; // \r.
		continueBoundarySequence[1] = 0x0A; // \n.

		// Build end boundary sequence.
		byte[] endBoundarySequence = new byte[continueBoundarySequence.length];
		System.arraycopy(continueBoundarySequence, 0, endBoundarySequence, 0, endBoundarySequence.length); // Copy previous boundary sequence.
		// The last two bytes, the CRLF, become "--", giving "\r\n--boundary--"; for boundary "b"
		// these are indices 5 and 6.
		endBoundarySequence[byteBoundary.length + 4] = 0x2D; // -.
		endBoundarySequence[byteBoundary.length + 5] = 0x2D; // -.

		// Loop MIME parts.
		ByteBuffer byteManager = new ByteBuffer();
		byteManager.setBytes(bytes);
		byte[] part;
		// Bytes before the first start boundary are skipped; with no start boundary nothing is
		// delivered.
		int index = getIndexBehind(byteManager.getBytes(), startBoundarySequence);

		while (index > -1)
		{
			// index points at the boundary's last byte, so + 1 also drops the boundary itself.
			byteManager.removeAnteriorBytes(index + 1);
			index = getIndexBehind(byteManager.getBytes(), continueBoundarySequence);

			// Check if there still another part.
			if (index > -1)
			{
				// e.g. part "XYZ" followed by a 7-byte continue boundary: last byte at 9, length 9
				// - 7 + 1 = 3.
				part = new byte[index - continueBoundarySequence.length + 1];
				System.arraycopy(byteManager.getBytes(), 0, part, 0, part.length);
				// Each part gets a fresh reader sharing the same receiver.
				HTTPBytesProcessorReader bytesProcessor = new HTTPBytesProcessorReader(receiver);
				bytesProcessor.processBytesInternal(part);

				// The next pass removes everything through the continue boundary just found.
				continue;
			}

			// Check if it is last part.
			index = getIndexBehind(byteManager.getBytes(), endBoundarySequence);

			if (index > -1)
			{
				part = new byte[index - endBoundarySequence.length + 1];
				System.arraycopy(byteManager.getBytes(), 0, part, 0, part.length);
				HTTPBytesProcessorReader bytesProcessor = new HTTPBytesProcessorReader(receiver);
				bytesProcessor.processBytesInternal(part);

				break;
			}

			// Last part.
			HTTPBytesProcessorReader bytesProcessor = new HTTPBytesProcessorReader(receiver);
			// Without an end boundary, the remaining bytes are taken as the final part.
			bytesProcessor.processBytesInternal(byteManager.getBytes());
			break;
		}
	}

	/**
	 * Get index of the last byte of the tag. Return -1 if not tag found.
	 *
	 * @param source source buffer
	 * @param tag    tag to search
	 * @return index
	 */
	private static int getIndexBehind(byte[] source, byte[] tag)
	{
		if (source.length == 0 || tag.length == 0)
			return -1;

		if (source.length < tag.length)
			return -1;

		// Count of tag bytes matched so far.
		int tCount = 0;

		for (int i = 0; i < source.length; i++)
		{
			if (source[i] == tag[tCount])
			{
				tCount++;

				if (tCount == tag.length)
					return i;
			}
			else if (tCount > 0)
			{
				// After a partial match, the current byte is examined again as a possible tag
				// start.
				i--;
				tCount = 0;
			}
		}

		return -1;
	}

	/**
	 * Generate a byte array representation for a parts list.
	 *
	 * @param data    parts list
	 * @param mainType main message type
	 * @return byte array
	 */
	public static byte[] toBytes(Hashtable<String, HTTPPart> data, HTTPType mainType)
	{
		ByteBuffer byteManager = new ByteBuffer();

		// Build start boundary sequence.
		byte[] byteBoundary = mainType.boundaryString.getBytes();
		byte[] boundaryStart = new byte[4 + byteBoundary.length];
		boundaryStart[0] = 0x2D; // -.
		boundaryStart[1] = 0x2D; // -.
		System.arraycopy(byteBoundary, 0, boundaryStart, 2, byteBoundary.length); // Attach boundary string.
		boundaryStart[byteBoundary.length + 2] = 0x0D; // \r.
		boundaryStart[byteBoundary.length + 3] = 0x0A; // \n.

		// Build continue boundary sequence.
		byte[] boundaryContinue = new byte[boundaryStart.length + 2];
		boundaryContinue[0] = 0x0D; // \r.
		boundaryContinue[1] = 0x0A; // \n.
		System.arraycopy(boundaryStart, 0, boundaryContinue, 2, boundaryStart.length); // Copy previous boundary sequence.

		// Build end boundary sequence.
		byte[] boundaryEnd = new byte[boundaryContinue.length];
		System.arraycopy(boundaryContinue, 0, boundaryEnd, 0, boundaryContinue.length); // Copy previous boundary sequence.
		boundaryEnd[byteBoundary.length + 4] = 0x2D; // -.
		boundaryEnd[byteBoundary.length + 5] = 0x2D; // -.

		// Output is start boundary, then headers and content per part, continue boundaries between
		// parts, and the end boundary after the last.
		int i = 0;
		int partCount = data.size();
		// Written even for an empty table, which then gets no end boundary.
		byteManager.addBytes(boundaryStart);

		for (String key : data.keySet())
		{
			// Check it is not the first part.
			if (i > 0)
				byteManager.addBytes(boundaryContinue);

			HTTPPart part = data.get(key);
			// Overwrites Content-ID in the caller's part with the table key.
			part.attributes.put("Content-ID", key);
			// Header bytes are followed directly by content, with no separator added here.
			byteManager.addBytes(part.attributes.toBytes());
			byteManager.addBytes(part.content);

			// Check it is the last part.
			i++;
			if (i == partCount)
				byteManager.addBytes(boundaryEnd);
		}

		return byteManager.getBytes();
	}
}
