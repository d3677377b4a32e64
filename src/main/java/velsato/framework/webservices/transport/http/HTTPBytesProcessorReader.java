/*
 * Incremental parser that turns a byte stream into one HTTP message and hands it to an
 * IHTTPDataReceiver. processBytes accepts chunks of any size. It buffers them and moves through
 * the start line, the attribute lines, the blank separator and the body, resuming where it stopped
 * on the next call. The body length comes from Content-Length; without that attribute the body
 * runs until endProcessingBytes is called. Once the body is complete it is decoded and passed to
 * the receiver, and isReady becomes true. Bytes that follow the body stay buffered for
 * getRestBytes.
 */
package velsato.framework.webservices.transport.http;

import velsato.framework.webservices.ByteBuffer;

public final class HTTPBytesProcessorReader {

	private enum State {
		PROCESSING_HEADER,		
		PROCESSING_ATTRIBUTES,	
		PROCESSING_CRLF,		
		PROCESSING_BODY,		
		READY, 					
		ERROR
	}
	
	private IHTTPDataReceiver m_dataReceiver;			
	private ByteBuffer m_byteManager=new ByteBuffer();
	private State m_state=State.PROCESSING_HEADER;
	/**
	 * The state before the latest blank line. PROCESSING_CRLF uses it to tell whether that line
	 * ended the attributes or came before the start line.
	 */
	private State m_lastState=m_state;
	private String m_errorMessage;
	
	private HTTPHeader m_header=new HTTPHeader();
	private HTTPAttributes m_attributes=new HTTPAttributes();
	private HTTPBody m_body=new HTTPBody();
	/**
	 * Body bytes still expected: positive while a Content-Length body is incomplete, 0 when none
	 * remain, and -1 when no Content-Length was sent, in which case endProcessingBytes ends the
	 * body.
	 */
	private int m_remainingBytesToRead=0;
	
	public HTTPBytesProcessorReader(IHTTPDataReceiver dataReceiver){
		m_dataReceiver=dataReceiver;
	}
	
	public final boolean isReady(){
		if(m_state==State.READY||m_state==State.ERROR)
			return true;
		else
			return false;
	}
	
	public final boolean hasError(){
		if(m_state==State.ERROR)
			return true;
		else
			return false;
	}
	
	public final String getErrorMessage(){
		return m_errorMessage;
	}
	
	public final byte[] getRestBytes(){
		return m_byteManager.getBytes();
	}
	
	/**
	 * Runs only when no Content-Length was given or the body is still being read. Buffered bytes
	 * move into the body, and the message is finalized even if it is shorter than announced.
	 */
	public final void endProcessingBytes() throws Exception{
		if(m_remainingBytesToRead<0 || m_state==State.PROCESSING_BODY){
			if(m_byteManager.hasBytes()){
				byte[] b=m_byteManager.getBytes();
				m_body.addBytes(b);
				m_byteManager.clear();
			}
			finalizeBodyProcessing();
		}
	}

	/**
	 * Parses a block that has no start line: reading begins at the attributes, and the given bytes
	 * are treated as the complete input.
	 */
	public final void processBytesInternal(byte[] bytes) throws Exception {
		m_state=State.PROCESSING_ATTRIBUTES;
		processBytes(bytes);
		endProcessingBytes();
	}
	

	public final void processBytes(byte[] bytes) throws Exception {
		m_byteManager.addBytes(bytes);
		
		byte[] b;
		boolean repeat=true;
		
		// While a Content-Length body is incomplete, nothing is parsed until enough bytes are
		// buffered. With 100 expected and 40 buffered, the call only stores the chunk.
		if(m_remainingBytesToRead>m_byteManager.getBytes().length)
			return;
		
		while(repeat){
			// Each case sets repeat only after it makes progress, so the loop runs until a case
			// needs more input or the message is finished.
			repeat=false;

			switch (m_state) {

			/*
			 * Processing Header
			 */
			case PROCESSING_HEADER:
				// readLine gives null until a complete line is buffered, and an empty array means
				// a blank line.
				if ((b = m_byteManager.readLine()) != null) {
					if (b.length > 0) {
						m_header.fromBytes(b);
						
						m_state=State.PROCESSING_ATTRIBUTES;
					} else {
						processCRLF();
					}
					
					repeat=true;
				}
				break;

			/*
			 * Processing Attributes
			 */
			case PROCESSING_ATTRIBUTES:
				if ((b = m_byteManager.readLine()) != null) {
					if (b.length > 0) {
						m_attributes.fromBytes(b);
					} else {
						processCRLF();
					}
					repeat=true;
				}
				break;
			
			/*
			 * Processing CRLF (line separator)
			 */
			case PROCESSING_CRLF:
				b = m_byteManager.showLine();
				
				// Nothing is left after the blank line and no body is announced, so the message
				// ends here with whatever body was collected. A body that Content-Length announces
				// is awaited, even when it comes in a later read.
				if(b==null&&m_byteManager.hasBytes()==false&&!(m_lastState==State.PROCESSING_ATTRIBUTES&&m_attributes.getInt("Content-Length")>0)){
					finalizeBodyProcessing();
					// repeat is still false at this point, so continue leaves the loop.
					continue;
				}
				
				if(m_byteManager.hasBytes()||b==null||b.length>0){
					// After the blank line that follows the attributes, the header block is
					// evaluated. This moves the state to PROCESSING_BODY or ERROR. A blank line
					// before the start line is skipped.
					switch (m_lastState) {
						case PROCESSING_ATTRIBUTES:
							processAttributes();
							break;
	
						case PROCESSING_HEADER:
							m_state=State.PROCESSING_HEADER;
							break;
	
						default:
							break;
					}			
					
					// A second blank line right after the separator is dropped, and its two bytes
					// come off the count still expected.
					if(b != null && b.length==0){
						m_byteManager.removeAnteriorBytes(2);
						m_remainingBytesToRead-=2;
					}
				}
				
				repeat=true;
				break;
			
			/*
			 * Processing Body
			 */
			case PROCESSING_BODY:
				if(m_remainingBytesToRead>0){
					b=m_byteManager.getBytes();
					// Takes at most the expected count and leaves extra bytes buffered. With 10
					// expected and 14 buffered, 10 go to the body and 4 remain for getRestBytes.
					if(b.length<=m_remainingBytesToRead){
						m_body.addBytes(b);
						m_byteManager.clear();
						m_remainingBytesToRead-=b.length;
					}else{
						byte[] newB = new byte[m_remainingBytesToRead];
						System.arraycopy(b, 0, newB, 0, m_remainingBytesToRead);
						
						m_body.addBytes(newB);
						m_byteManager.removeAnteriorBytes(m_remainingBytesToRead);
						m_remainingBytesToRead=0;
					}
					
					if(m_remainingBytesToRead==0){
						finalizeBodyProcessing();
					}
				}else if(m_remainingBytesToRead<0){
					b=m_byteManager.getBytes();
					m_body.addBytes(b);
					m_byteManager.clear();
				}else{
					finalizeBodyProcessing();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Performs a linebreak and saves the previous state
	 */
	private void processCRLF(){
		m_lastState=m_state;
		m_state=State.PROCESSING_CRLF;
	}


	/**
	 * Evaluates the buffered attributes once the complete header has been read
	 *
	 * @throws Exception
	 */
	private void processAttributes() throws Exception {
		if(m_attributes.containsKey("Content-Type")==false){
			m_errorMessage="HTTP-Content-Type not found!";
			m_state=State.ERROR;
			return;
		}
		
		// A Content-Length that is zero, negative or not a number throws, since getInt gives 0 for
		// text that is not a number. Without the attribute the length becomes -1.
		if(m_attributes.containsKey("Content-Length")==true){
			m_remainingBytesToRead=m_attributes.getInt("Content-Length");
			if(m_remainingBytesToRead<=0)
				throw new Exception("Content length can't be less or equal 0!");
		}else{
			m_remainingBytesToRead=-1;
		}
		
		m_state=State.PROCESSING_BODY;
	}
	
	private void finalizeBodyProcessing() throws Exception{
		m_body.fromBytes(m_attributes);
		// READY is set before the receiver runs, so isReady already returns true inside the
		// callback.
		m_state=State.READY;
		m_dataReceiver.receiveDataInternal(m_header, m_body.data);
	}
}
