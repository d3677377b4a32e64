/*
 * Parses and builds DIME messages, where each record has a 12-byte header followed by an ID, a
 * type and content, each padded to a multiple of four bytes. fromBytes walks the records in
 * sequence, joins chunked records into one part and hands every part to the receiver at the end in
 * one table keyed by content ID. toBytes writes one unchunked record per table entry, using the
 * same header layout and padding.
 */
package velsato.framework.webservices.attachments;

import java.util.Hashtable;

import velsato.framework.webservices.ByteBuffer;
import velsato.framework.webservices.transport.http.HTTPAttributes;
import velsato.framework.webservices.transport.http.HTTPPart;
import velsato.framework.webservices.transport.http.IHTTPDataReceiver;

/**
 * Dime receptor.
 */
public final class Dime
{
	/**
	 * Get parts form messages.
	 *
	 * @param bytes           message bytes
	 * @param receiver        receiver object
	 * @throws java.lang.Exception exception when getting parts
	 */
    public static void fromBytes(byte[] bytes, IHTTPDataReceiver receiver) throws Exception
    {
	    Hashtable<String, HTTPPart> data = new Hashtable<String, HTTPPart>();
	    ByteBuffer chunkManager = new ByteBuffer();
	    ByteBuffer byteManager = new ByteBuffer();
	    byteManager.setBytes(bytes);
	    boolean hasEnd = false;
	    byte[] buffer;
	    boolean isChunked = false;
	    String currentType = null;
	    String currentID = null;

	    while ((buffer = byteManager.getBytes()).length >= 12)
	    {
		    int fb, end, chunk;
		    // The end flag is bit 1 of the first byte and the chunk flag is bit 0; for example
		    // 0x0B gives end 1 and chunk 1.
		    end = ((fb = buffer[0] & 0xFF) >> 1) & 1;
		    chunk = fb & 1;

		    if (end == 1 && !hasEnd)
				hasEnd = true;

		    int idLength = ((buffer[4] & 0xFF) << 8) | (buffer[5] & 0xFF);
		    int typeLength = ((buffer[6] & 0xFF) << 8) | (buffer[7] & 0xFF);
		    int contentLength = ((buffer[8] & 0xFF) << 24) | ((buffer[9] & 0xFF) << 16) | ((buffer[10] & 0xFF) << 8) | (buffer[11] & 0xFF);

		    // Pads up to the next multiple of four: a length of 5 gives (4 - 1) % 4 = 3, while a
		    // length of 8 gives 0.
		    int idPaddingLength = (4 - (idLength % 4)) % 4;
		    int typePaddingLength = (4 - (typeLength % 4)) % 4;
		    int contentPaddingLength = (4 - (contentLength % 4)) % 4;

		    // Summed as a long so large lengths cannot overflow int; for ID 5, type 10 and content
		    // 7 the record is 12 + 5 + 3 + 10 + 2 + 7 + 1 = 40 bytes.
		    long recordLength = 12L + idLength + idPaddingLength + typeLength + typePaddingLength + contentLength + contentPaddingLength;

		    // Get message.
		    if (contentLength < 0 || buffer.length < recordLength) throw new Exception("Not enough bytes: " + buffer.length + ", has end tag: " + hasEnd);

		    int messageLength = (int)recordLength;

		    // Only the first record of a chunked series sets the ID and type; later chunks keep
		    // those values.
		    if (!isChunked)
		    {
				// Get ID.
			    byte[] id = new byte[idLength];
			    System.arraycopy(buffer, 12, id, 0, idLength);
				// Decoded with the platform default charset.
				currentID = new String(id);

				// Get type.
			    byte[] type = new byte[typeLength];
			    System.arraycopy(buffer, 12 + idLength + idPaddingLength, type, 0, typeLength);
			    currentType = new String(type);
		    }

		    // Get content.
		    byte[] content = new byte[contentLength];
		    // Content ends just before its padding at the end of the record.
		    System.arraycopy(buffer, messageLength - contentLength - contentPaddingLength, content, 0, contentLength);

		    // Dropping the record moves the next header to the start; fewer than 12 trailing bytes
		    // end the loop without error.
		    byteManager.removeAnteriorBytes(messageLength);

		    // Handle chunks.
		    if (chunk == 1)
		    {
			    chunkManager.addBytes(content);
			    isChunked = true;
		    }
		    else
		    {
			    if (isChunked)
			    {
				    chunkManager.addBytes(content);
					content = chunkManager.getBytes();
					chunkManager.clear();
					isChunked = false;
			    }

			    HTTPPart part = new HTTPPart();
			    part.content = content;
			    part.attributes = new HTTPAttributes();
			    part.attributes.put("Content-ID", currentID);
			    part.attributes.put("Content-Type", currentType);

			    // A repeated ID replaces the earlier part.
			    data.put(currentID, part);
		    }
	    }

	    receiver.receiveDataInternal(null, data);
    }

	/**
	 * Generate a byte array representation of a parts list.
	 *
	 * @param data parts list
	 * @return byte array
	 */
    public static byte[] toBytes(Hashtable<String,HTTPPart> data)
    {
	    ByteBuffer byteManager = new ByteBuffer();
	    int i = 0;
	    int partCount = data.size();
	    int begin = 0;
	    int end = 0;

	    // Parts are written in the Hashtable's key iteration order, which decides which part gets
	    // the begin and end flags.
	    for (String key : data.keySet())
	    {
		    begin = i == 0 ? 4 : 0;
		    end = (++i) == partCount ? 2 : 0;
		    // A lone part gets 8 | 4 | 2 = 14.
		    byte tb = (byte)(8 | begin | end); // CF == 0, VERSION == 1.
		    byte[] id = key.getBytes();
		    int idL = id.length;
		    HTTPPart part = data.get(key);
		    byte[] type = part.attributes.get("Content-Type").getBytes();
		    int typeL = type.length;
		    int contentL = part.content.length;

		    byteManager.addBytes(
			    new byte[]
			            {
				            tb, 0, // Version, flags and type format.
				            0, 0, // Options length.
				            (byte)((idL >> 8) & 0xFF), (byte)(idL & 0xFF), // ID Length.
				            (byte)((typeL >> 8) & 0xFF), (byte)(typeL & 0xFF), // Type Length.
				            (byte)((contentL >> 24) & 0xFF), (byte)((contentL >> 16) & 0xFF), (byte)((contentL >> 8) & 0xFF), (byte)(contentL & 0xFF) // Data Length.
			            });

		    byteManager.addBytes(id);

		    // Add padding bytes.
		    int padding = (4 - (idL % 4)) % 4;
		    // New arrays are zero-filled, so padding bytes are zeros.
		    byteManager.addBytes(new byte[padding]);

		    byteManager.addBytes(type);

		    // Add padding bytes.
		    padding = (4 - (typeL % 4)) % 4;
		    byteManager.addBytes(new byte[padding]);

		    byteManager.addBytes(part.content);

		    // Add padding bytes.
		    padding = (4 - (contentL % 4)) % 4;
		    byteManager.addBytes(new byte[padding]);
	    }

	    return byteManager.getBytes();
    }
}
