package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

import unix.any.HomeFsV2;

/**
 * Class is responsible for logging the collector messages.
 * All messages are written to the log4j logger, and only when debug is enabled.
 */
public class Logger {

    private static final String COLUMN_SEPARATOR = " | ";

    /**
     * The collector reference
     */
    private CollectorV2 collector;
    
    /**
     * The flag indicating whether the client errors/traces 
     * should be appended to the standard output
     */
    private boolean appendToStdOut;
    
    // the date fromat used for printing messages
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");

	/**
	 * The logger is named after HomeFsV2 rather than this class, so every Logger writes to that
	 * one log4j logger, the one loggInit() configures.
	 */
	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(HomeFsV2.class.getName());

	private static Logger staticLoggerInstance;
	
    /**
     * Constructor of the logging facility. Has to be used on the Collector side.
     * 
     * @param collector the collector reference
     */    
    public Logger(CollectorV2 collector) {
        this.collector = collector;
        this.appendToStdOut = false;
        
        // Only the first collector-side Logger becomes the shared instance, and only if
        // getInstance() has not already made one without a collector. Later instances are used
        // only where they are held directly.
        if (null == staticLoggerInstance) {
        	staticLoggerInstance = this;
        }
    }

    /**
     * Private constructor.
     */
    private Logger() {
        this.appendToStdOut = false;
    }
    
    /**
     * Accessor for the logging facilithy.
     * Should be used on the Client side (since the client might not be aware of the atual 
     * collector instance.
     * 
     * @return the Logger instance which can be used for logging the events
     */
    public static Logger getInstance() {
        // This instance has no collector, so logCollectorEntryInformation on it skips the
        // collector section.
        if (null == staticLoggerInstance) {
            staticLoggerInstance = new Logger();
        }
        
        return staticLoggerInstance;
    }
    
    /**
     * Logs the message with debug level
     * 
     * @param message the message content
     */
    public void debug(Object message) {
    		printLog(Level.ALL, message);

    }
    
    /**
     * Logs the message with info level
     * 
     * @param message the message content
     */
    public void info(Object message) {
    		printLog(Level.INFO, message);

    }
    
    /**
     * Logs the message with warn level
     * 
     * @param message the message content
     */
    public void warn(Object message) {
    		printLog(Level.WARN, message);

    }
    
    /**
     * Logs the message with error level
     * 
     * @param message the message content
     */
    public void error(Object message) {
    		printLog(Level.ERROR, message);

    }
    
    /**
     * Logs the message with fatal level
     * 
     * @param message the message content
     */
    public void fatal(Object message) {
    		printLog(Level.FATAL, message);
    }
    
    /**
     * Suggests whether the client messages should be propagated to the standard output. The 
     * loggers instatiated from the collector are not affected by this setting.
     * 
     * @param toBeAppended 
     */
    public void setAppendToStdout(boolean toBeAppended) {
        // make sure that the execution is supposed to be done in debug mode at all
        boolean env_lock = Boolean.getBoolean("collector.debug");
        // set the value
        this.appendToStdOut = env_lock && toBeAppended;
    }
    
    /**
     * Loads the log4j configuration file expected to be found in
     * scripts/<HomeFsV2 class name>/config/Log4j.properties under the working directory
     */
    public void loggInit() {

        // For example, with user.dir "/work" this is
        // "/work/scripts/unix.any.HomeFsV2/config/Log4j.properties".
        String logConfigFilePath = System.getProperty("user.dir") + 
        			"/scripts/" + HomeFsV2.class.getName() + 
        			"/config/Log4j.properties";

        PropertyConfigurator.configure(logConfigFilePath);
 
        
    }

    /**
     * Returns the information about the logger caller as a String.
     *  
     * @param loggerDepth the depth of the logger calling code trace in the stack, exluding the 
     * calling code itself.
     *   
     * @return the string with the caller information.
     */
    private String getLogCallerTrace(int loggerDepth) {
        
        Throwable th = new Throwable();
        CharArrayWriter caw = new CharArrayWriter();
        th.printStackTrace(new PrintWriter(caw));
        String printedStack = new String(caw.toCharArray());
        String[] lines = splitString(printedStack, System.getProperty("line.separator"));
        String line = lines[loggerDepth + 1];
        String[] splitted = splitString(line, " ");
        
        if (splitted.length > 1) {
            return splitted[1];
        } else {
            return line;
        }
    }
    
    /**
     * Split the string into array based on a builtin string tokenizer. Do regular delimiter removing.
     *
     * @param s String to be splitted
     * @param delimiter Delimiter
     * @return Array of Strings
     */
    private static String[] splitString(String s, String delimiter) {
        // Unlike the parser's split, runs of delimiters collapse and no empty tokens come back.
        // Each character of the delimiter splits on its own, so "\r\n" splits on either character.
        StringTokenizer st = new StringTokenizer(s, delimiter);
        ArrayList tokens = new ArrayList();
        
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
            
        String[] result = new String[tokens.size()];
        
        for (int i=0; i<result.length; i++) {
            result[i] = (String) tokens.get(i);
        }
        
        return result;
    }
    
    /**
     * Auxiliary method responsible for logging the basic information about the collector
     */
    public void logCollectorEntryInformation() {
    		printLog(Level.WARN,"<<<### ----- Collector entry information BEGINS ----- ###>>>");
    		printLog(Level.WARN,"General runtime information: ");
    		// The single S prints milliseconds unpadded, so 5 ms shows as ",5" and 50 ms as ",50".
    		printLog(Level.WARN,"Timestamp: " + Logger.dateFormat.format(new Date()));
    		printLog(Level.WARN,"\tJava vendor: " + System.getProperty("java.vendor"));
    		printLog(Level.WARN,"\tJava version: " + System.getProperty("java.version"));
    		printLog(Level.WARN,"\tClass version: " + System.getProperty("java.class.version"));
    		printLog(Level.WARN,"\tOS name: " + System.getProperty("os.name"));
    		printLog(Level.WARN,"\tOS arch: " + System.getProperty("os.arch"));
    		printLog(Level.WARN,"\tOS vers: " + System.getProperty("os.version"));
    		printLog(Level.WARN,"\tUser name: " + System.getProperty("user.name"));
    		
    		// add detail client runtime information - if available
			try {
				Class versionClass = Class.forName("com.ibm.jac.Version");
				Object version  = versionClass.newInstance();
				// A null parameter-type array is taken as no parameters. Any failure in this
				// block, including a missing class or method or a null result, ends in the single
				// fallback line, and lines logged before the failure stay.
				Method m = versionClass.getMethod("getBuildInfo", null);
				Object result = m.invoke(version, null);
				printLog(Level.WARN,"\tV. build info: " + result.toString());
				
				m = versionClass.getMethod("getCMVCInfo", null);
				result = m.invoke(version, null);
				printLog(Level.WARN,"\tV. CMVC info : " + result.toString());
				
				m = versionClass.getMethod("getFix", null);
				result = m.invoke(version, null);
				printLog(Level.WARN,"\tV. fix       : " + result.toString());
			} catch (Exception e) {
				printLog(Level.WARN,"client Version class not available in runtime");
			}
    		
    		// add details only if there is a reference to the collector iteself in this logger
    		if (collector != null) { 
    		    // Without a collector this whole part, including the ENDS marker, is skipped, so
    		    // the BEGINS marker stands alone.
    		    printLog(Level.WARN,"Collector Name: " + collector.getClass().getName());
    		    
        		printLog(Level.WARN,"Collector parameter status: ");
        		Vector params = collector.getParameters();
        
        		Iterator paramsIterator = params.iterator();
        		while (paramsIterator.hasNext()) {
        			String parameterName = (String) paramsIterator.next();
        			printLog(Level.WARN,"\tname: " + parameterName);
        			Iterator valuesIterator = collector.getParameterValues(parameterName).iterator();
        		
        			while (valuesIterator.hasNext()) {
        				String parameterValue = (String) valuesIterator.next();
        				printLog(Level.WARN,"\tvalue: " + parameterValue);
        			}
        		
        			// A parameter with no values gets this placeholder instead of value lines.
        			if (collector.getParameterValues(parameterName).size() == 0) {
        				printLog(Level.WARN,"\tvalue: #NO_VALUES_PROVIDED#");
        			}
        		}
        		
        		printLog(Level.WARN,"Supported OSes: ");
        		String[] supportedOSes = collector.getCompatibleOS();
        		
        		for (int i=0; i<supportedOSes.length; i++) {
        			printLog(Level.WARN,"\tplatform: " + supportedOSes[i]);
        		}
        		
        		printLog(Level.WARN,"Collector release number: " + collector.getReleaseNumber());	
        		printLog(Level.WARN,"<<<### ----- Collector entry information ENDS ----- ###>>>");

    		}
    }

    /**
     * Auxiliary method used to format detailed information about the exit messages
     * 
     * @param result the array with messages returned from the actual collector invocation
     */
    public void logResultMessages(Message[] result) {
        printLog(Level.WARN,new Date().toString() + "<<<%%% ----- Collector EXIT information BEGINS ----- %%%>>>");
    		for (int i=0; i<result.length; i++) {
    			Message m = result[i];	
    
    			// log the data
    			Vector dataVector = m.getDataVector();
    		
    			// Each data vector must hold a String[] header row as element 0, followed by
    			// Object[] rows, and an empty vector makes elementAt(0) throw.
    			printLog(Level.WARN,"Table: " + m.getTable());
    		
    			// this is the headers row
    			String[] headers = (String[]) dataVector.elementAt(0);
    		
    			StringBuffer headersString = new StringBuffer();
    		
    			for (int j=0; j<headers.length; j++) {
    				if (headersString.length() > 0) {
    					headersString.append(COLUMN_SEPARATOR);
    				}
    				headersString.append(headers[j]);
    			}
    		
    			printLog(Level.WARN,"\tTable headers: " + headersString);
    		
    			for (int r=1; r<dataVector.size(); r++) {
    				Object[] values = (Object[]) dataVector.elementAt(r);
    				StringBuffer rowString = new StringBuffer();
    			
    				for (int k=0; k<values.length; k++) {
    					if (rowString.length() > 0) {
    						rowString.append(COLUMN_SEPARATOR);
    					}
    				
    					// A null cell is appended as "null".
    					rowString.append(values[k]);
    				}
    			
    				printLog(Level.WARN,"\t    Table row: " + rowString);
    			}
    		}
            printLog(Level.WARN,new Date().toString() + "<<<%%% ----- Collector EXIT information ENDS ----- %%%>>>");    		
    }

    /**
     * Actully resposible for the logging of the messages itself.
     * The message is written at debug level, and only when debug is enabled; the level is not used.
     * 
     * @param level the level
     * @param msg the message content
     */
    private void printLog(Level level, Object msg) {
    		
    		if(log.isDebugEnabled())
    			log.debug(msg);
    }
}
