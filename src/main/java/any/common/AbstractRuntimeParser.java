package any.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Base class for parsers that run a script and parse its output streams.
 */

public abstract class AbstractRuntimeParser
{

	/**
	 * Buffered reader counting the lines read so far.
	 */
	public class InternalBufferedReader extends BufferedReader
	{
		private int linesCount = 0;
		
		public int getLineNumber()
		{
			return linesCount;
		}
		
		public InternalBufferedReader( InputStream in )
		{
			super( new InputStreamReader( in ) );
		}
		
		public InternalBufferedReader( InputStream in, String encoding ) throws UnsupportedEncodingException
		{
			super( new InputStreamReader( in, encoding ) );
		}
		
		public String readLine() throws IOException
		{
			String line = super.readLine();
			// Only lines actually returned are counted, not the end-of-stream null.
			if( line != null )
			{
				linesCount++;
			}
			
			return line;
		}
	}
	
	/**
	 * Reads a stream to its end, and closes it, on a thread of its own, so that the script never
	 * blocks on a full pipe while another of its streams is parsed.
	 */
	private class StreamDrainer extends Thread
	{
		private InputStream in;
		private ByteArrayOutputStream content = new ByteArrayOutputStream();
		
		public StreamDrainer( InputStream in )
		{
			this.in = in;
			setDaemon( true );
			start();
		}
		
		public void run()
		{
			byte[] buf = new byte[ 512 ];
			int n;
			try
			{
				while( ( n = in.read( buf ) ) != -1 )
				{
					content.write( buf, 0, n );
				}
				in.close();
			} catch( IOException e )
			{
				log.warn( e );
			}
		}
		
		/**
		 * Waits for the end of the stream and returns what it held.
		 */
		public InputStream getContent() throws IOException
		{
			try
			{
				join();
			} catch( InterruptedException e )
			{
				throw new InterruptedIOException( e.toString() );
			}
			return new ByteArrayInputStream( content.toByteArray() );
		}
	}
	
	// ------- Fields -------------
	private String errorMessage = null;
	private ScriptRuntime myScriptRuntime = null;
	private Logger log = null;
	
	// -------- Methods -----------
	/**
	 * Constructor
	 */
	public AbstractRuntimeParser(ScriptRuntime sr)
	{
		log = Logger.getInstance();
		myScriptRuntime = sr;
	}
	
	public ScriptRuntime getScriptRuntime()
	{
		return myScriptRuntime;
	}
	
	/**
	 * Starts the script and parses its standard output and standard error.
	 */
	public void runAndParse() throws ParseException, CollectorException
	{
		InternalBufferedReader stdOut = null;
		InternalBufferedReader stdErr = null;
		
		try
		{
			
			myScriptRuntime.start();
		
			stdOut = new InternalBufferedReader( myScriptRuntime.getProcess().getInputStream() );
			StreamDrainer errDrainer = new StreamDrainer( myScriptRuntime.getProcess().getErrorStream() );
			
			/**
			 * call parser methods
			 * parseStdOut
			 * parseStdErr
			 */
			parseStdOut(stdOut);
			// Standard error is read alongside, and parsed only after parseStdOut has returned.
			stdErr = new InternalBufferedReader( errDrainer.getContent() );
			parseStdErr(stdErr);
			
		} catch(IOException ioe)
		{
			// The IOException is wrapped with error offset 0, while CollectorException passes
			// through unchanged.
			ParseException pe = new ParseException("An IOException occured during parsing: " + ioe.toString(), 0);
			log.error(pe);
			throw pe;
		} finally
		{			
			// This runs even when start() or a parser throws, so either reader may still be null
			// here.
			myScriptRuntime.join();
			closeAndClean( stdOut );
			closeAndClean( stdErr );
		}
	}
	
	private void closeAndClean( InternalBufferedReader reader )
	{
		if( reader == null )
		{
			return;
		}
		
		try
		{
			// This reads whatever the parser left unread before closing, and these lines also
			// raise the reader's line count.
			while( reader.readLine() != null )
			{
				/**
				 * i know it is empty loop
				 */
			}
		} catch (IOException ex)
		{
			log.warn(ex);
		}
		finally{
			try
			{
				reader.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void runAndParse( String encoding) throws ParseException, CollectorException
	{
		InternalBufferedReader stdOut = null;
		
		try
		{
			
			myScriptRuntime.start();
			
			InputStream is = myScriptRuntime.getProcess().getInputStream();
		
			stdOut = new InternalBufferedReader( is, encoding );
			// Standard error is read and closed alongside, but not parsed.
			new StreamDrainer( myScriptRuntime.getProcess().getErrorStream() );
			/**
			 * call parser method
			 * parseStdOut
			 */
			parseStdOut(stdOut);
			
		} catch(IOException ioe)
		{
			ParseException pe = new ParseException("An IOException occured during parsing: " + ioe.toString(), 0);
			log.error(pe);
			throw pe;
		} finally
		{
			log.debug("process clean finsh:"+myScriptRuntime.isCleanlyFinished());
			// Both calls come before join(), so a runtime not yet marked finished is marked so,
			// with a timeout of 1, before it is joined.
			if (!myScriptRuntime.isCleanlyFinished())
			{
				myScriptRuntime.setCleanlyFinished();
				myScriptRuntime.setTimeout(1);
			}
			myScriptRuntime.join();
			closeAndClean( stdOut );
		}
	}	
	// ------------------------------------------------------------------------
	/**
	 * To be implemented in real parser
	 * @throws IOException
	 */
	protected abstract void parseStdOut( InternalBufferedReader data ) throws IOException, ParseException;
	
	// ------------------------------------------------------------------------
	/**
	 * Default implementation
	 * @throws IOException
	 */
	protected void parseStdErr( InternalBufferedReader data ) throws IOException, ParseException
	{		
		String line;
		StringBuffer buf = new StringBuffer( 512 );
		
		while( ( line = data.readLine() ) != null )
		{
			// Lines are joined with no separator, so "x" and "y" give "xy".
			buf.append( line );
		}
		// This is replaced on each call, and it stays null if standard error was never parsed, as
		// in the encoding variant.
		errorMessage = buf.toString();
		if( data.getLineNumber() > 0 )
		{
			log.debug("A " + data.getLineNumber() + " have been read from standard error stream");
		}
	}

	// ------------------------------------------------------------------------
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	// ------------------------------------------------------------------------
	public static String getKey( String line, String sep )
	{
		String[] tab = splitString( line, sep, 2 );
		// An empty line yields no fields, so both getKey and getValue return null for it.
		// A leading separator yields a null first field, so getKey returns null for it too.
		if(  tab.length == 0 || tab[0] == null )
		{
			return null;
		}
		
		return tab[0].trim();
	}
	
	// ------------------------------------------------------------------------
	public static String getValue( String line, String sep )
	{
		String[] tab = splitString( line, sep, 2);
		
		if( tab.length < 2 )
		{
			return null;
		}
		
		return tab[1].trim();
	}

	// ------------------------------------------------------------------------
	public static String[] getRow( String line, String sep )
	{
		String[] tab = splitString( line, sep, 0);
			
		return tab;
	}

	
	/**
	 * Splits string into array o string, taking the delimiter as the constant
	 * 
	 * @param s String to be split
	 * @param delimiter delimiter
	 * @param maxElements max number of the elements returned. The rest o the string will be returned in 
	 * the last element.
	 * 
	 * @return Array of Strings
	 */
	private static String[] splitString(String s, String delimiter, int maxElements)
	{
		// The tokenizer returns delimiters as tokens, and a token counts as a delimiter only when
		// it equals the whole delimiter string. This logic therefore expects a one-character
		// delimiter.
		StringTokenizer st = new StringTokenizer( s, delimiter, true );
		ArrayList tokens = new ArrayList();
		int count = 0;
		boolean delimiterWasLast = true;
		
		while( st.hasMoreTokens() )
		{
			// A maxElements of 0 means no limit.
			if( maxElements != 0 && count >= maxElements -1 )
			{
				// Once maxElements-1 fields are taken, the rest of the string becomes the last
				// field, with one leading delimiter stripped. With "=" and 2, "a=b=c" gives {"a",
				// "b=c"}.
				String rest = st.nextToken( "" );
				if( rest.indexOf( delimiter ) == 0 )
				{
					rest = rest.substring( delimiter.length() );
				}
				
				tokens.add( rest );
				continue;				
			}
			
			String token = st.nextToken();
			if( token.equals( delimiter ) )
			{
				// Two delimiters in a row, or one at the start, add a null field, but a trailing
				// delimiter adds nothing. With "=", "a==b" gives {"a", null, "b"} and "a=" gives
				// {"a"}.
				if( delimiterWasLast )
				{
					tokens.add( null );
					count++;
				}
				else
				{
					delimiterWasLast = true;
				}
			}
			else
			{
				delimiterWasLast = false;
			}
			
			if( ! delimiterWasLast )
			{
				count++;
				tokens.add( token );
			}
		}
		
		String[] result = new String[ tokens.size() ];
		
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = (String) tokens.get(i);
		}

		return result;		
	}

	
}
