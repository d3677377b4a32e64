package velsato.framework.webservices;

/**
 * Class to handle memory management for byte buffers.
 */
public final class ByteBuffer
{
	/* ************************************************************************************************
	 * Private fields
	 **************************************************************************************************/

	/** Local bytes. */
    private byte[] m_buffer = new byte[0];

	/* ************************************************************************************************
	 * Internal methods
	 **************************************************************************************************/

	/**
	 * Set bytes in memory.
	 * @param bytes bytes
	 */
	public final void setBytes(byte[] bytes)
	{
		// The given array becomes the buffer itself, so later changes to it by the caller show
		// through getBytes.
		m_buffer = bytes;
	}

	/**
	 * Add new bytes to the end of the internal array.
	 * @param bytes bytes to add
	 */
	public final void addBytes(byte[] bytes)
	{
		int bufferLength;

		// An empty buffer takes the added array itself rather than a copy.
		if ((bufferLength = m_buffer.length) == 0)
			m_buffer = bytes;
		else
		{
			int bytesLength = bytes.length;
			// Every add allocates the combined length and copies both arrays, e.g. 10 held plus 4
			// added gives a new 14-byte array.
			byte[] newBuffer = new byte[bufferLength + bytesLength];
			System.arraycopy(m_buffer, 0, newBuffer, 0, bufferLength);
			System.arraycopy(bytes, 0, newBuffer, bufferLength, bytesLength);
			m_buffer = newBuffer;
		}
    }

	/**
	 * Remove number of bytes from the beginning of the buffer.
	 *
	 * @param count bytes to remove
	 */
	public final void removeAnteriorBytes(int count)
		{
			// A count at or above the current length empties the buffer.
			if (count >= m_buffer.length)
				clear();
			else
			{
				byte[] newBuffer = new byte[m_buffer.length - count];
				// e.g. 10 bytes with count 3 keeps bytes 3 to 9 as a new 7-byte array.
				System.arraycopy(m_buffer, count, newBuffer, 0, newBuffer.length);
				m_buffer = newBuffer;
			}
		}

	/**
	 * Clear array.
	 */
	public final void clear()
	{
		m_buffer = new byte[0];
	}

	/**
	 * Get buffer.
	 * @return bytes buffer
	 */
	public final byte[] getBytes()
	{
		// Returns the internal array, not a copy.
		return m_buffer;
	}

	/**
	 * Has bytes.
	 * @return true if there are bytes
	 */
	public final boolean hasBytes()
	{
		if (m_buffer.length > 0) return true; else return false;
	}

	/**
	 * Read a line without return symbols and remove it, including the return symbols, from the buffer.
	 * @return bytes, or null if no complete line is available
	 */
    public final byte[] readLine()
    {
        // The scan stops one byte early so that index i + 1 stays in range; an empty or one-byte
        // buffer returns null.
        int size = m_buffer.length - 1;
        int i;
        for (i = 0; i < size; i++)
            if (m_buffer[i] == 13 && m_buffer[i + 1] == 10)
            {
                // An empty array means a blank line, which is distinct from null, meaning no CRLF
                // yet.
                if (i == 0) // Line has only the return characters.
                {
                    removeAnteriorBytes(2); // End of line found, remove characters \r\n.
                    return new byte[0];
                }
                byte[] line = new byte[i];
                System.arraycopy(m_buffer, 0, line, 0, i);
                // e.g. "AB\r\nC" gives i = 2, returns two bytes and leaves only "C".
                removeAnteriorBytes(i + 2); // End of line found, remove characters \r\n.
                return line;
            }

        return null;
    }

	/**
	 * Show a line without return symbols and without removing it from the buffer.
	 * @return bytes, or null if no complete line is available
	 */
	public final byte[] showLine()
	{
		// Same search as readLine, but the buffer is left untouched.
		int size = m_buffer.length - 1;
		int i;

		for (i = 0; i < size; i++)
			if (m_buffer[i] == 13 && m_buffer[i + 1] == 10)
			{
				if (i == 0) // Line has only the return characters.
					return new byte[0];

				byte[] line = new byte[i];
				System.arraycopy(m_buffer, 0, line, 0, i);

				return line;
			}

		return null;
	}
}
