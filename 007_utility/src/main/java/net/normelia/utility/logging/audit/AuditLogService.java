package net.normelia.utility.logging.audit;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.LinkedHashMap;
import java.util.Map;

import net.normelia.utility.general.GeneralUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;

/**
 * Utility class to log Audit messages
 * Logs 2 types:
 * 1. Linked - Linked type has a {@code session} value (e.g. request Id, authorization header, etc.)
 * 2. Independent - Independent type does not require a {@code session} value
 * 
 * Additional variants of the methods are included which distinguishes {@code identity} into many key-value pairs
 */
@Service
public class AuditLogService {

    // Input variables
    private Logger AUDITLOGGER = null;
    
    // Constants
    private final String DEFAULTAPPLICATIONLABEL = "APP";
    private final String DEFAULTAPPLICATIONVALUE = "SYSTEM";

    // Private variables
    private LinkedHashMap<String, String> DEFAULTAPPLICATIONIDENTITY = null;
    private final String WARNINGIDENTITY = "[WARNING:NO IDENTITY]";
    private ObjectWriter OBJECTWRITER = null;

    /**
     * Constructor
     * Called if no logger is set
     */
	public AuditLogService() {
		
		// Uses the logger named "AuditLogger", the same name the other constructor falls back to.
		this.AUDITLOGGER = LoggerFactory.getLogger("AuditLogger");
		
		init();
	}

    /**
     * <pre>
     * Constructor
     * param loggerName  - the name of logger name configured in logging framework (e.g. log4j2.xml)
     * </pre>
     */
	public AuditLogService(String loggerName) {
		
		// A null or empty name falls back to "AuditLogger", matching the no-arg constructor.
		if (GeneralUtils.isNullOrEmpty(loggerName))	
			loggerName = "AuditLogger";
		
		this.AUDITLOGGER = LoggerFactory.getLogger(loggerName);
		
		init();
	}

    /**
     * init
     * <pre>
     * Sets the default application identity value
     * </pre>
     * @return none
     */
	private void init () {
		
		this.DEFAULTAPPLICATIONIDENTITY = new LinkedHashMap<>();
        // This identity is used by every System method; formatted, it reads "[APP:SYSTEM]".
        this.DEFAULTAPPLICATIONIDENTITY.put(this.DEFAULTAPPLICATIONLABEL, this.DEFAULTAPPLICATIONVALUE);
		
		//Jackson Writer init
		ObjectMapper objectMapper = new ObjectMapper();
        // Registers java.time support so that Instant, LocalDateTime and similar values inside
        // before/after objects serialize instead of raising a processing error.
        objectMapper.registerModule(new JavaTimeModule());
        // One writer is built once and reused for every call; an ObjectWriter is immutable and can
        // be shared across threads.
        this.OBJECTWRITER = objectMapper.writer();
	}
    
    // Working methods
    /**
     * <pre>
     * Logs audit message with a session value
     * param identity - the unique identity value of the user making the request
     * param session  - the unique value linking this logEvent to the entire session (e.g. request Id, authorization header, etc.)
     * param event    - the action label
     * param details  - the details of the action label
     * </pre>
     * @return none
     */
    private void logLinkedAuditEvent (String identity, String session, String event, String details) {

        // If identity is not provided
        if (GeneralUtils.isNullOrEmpty(identity))
            identity = this.WARNINGIDENTITY;

        // Add identity into MDC (Thread context) for multi-threading
        
        // Format identity MDC and message accordingly
        MDC.put("identity", identity);
        // The identity travels in the MDC under "identity" rather than in the message text, so the
        // layout decides where it appears. It is set for this one call only. A null or empty
        // session selects the format without the [SESS:...] prefix.
        if (!GeneralUtils.isNullOrEmpty(session))
        	this.AUDITLOGGER.info("[SESS:{}] Event:{}, Details:{}", session, event, details);
        else
        	this.AUDITLOGGER.info("Event:{}, Details:{}", event, details);
        // Removed straight after the call so the value does not carry into later log lines on the
        // same, possibly pooled, thread.
        MDC.remove("identity");
    }

    /**
     * <pre>
     * Logs audit message with a session value with identity as a Map<String, String>
     * param identityMap - the variables in the identity with their values
     * param session  - the unique value linking this logEvent to the entire session (e.g. request Id, authorization header, etc.)
     * param event    - the action label
     * param details  - the details of the action label
     * </pre>
     * @return none
     */
    public void logLinkedAuditEvent (LinkedHashMap<String, String> identityMap, String session, String event, String details) {
    	
    	// An empty or null map formats to null, which is then logged as [WARNING:NO IDENTITY].
    	logLinkedAuditEvent(formatIdentityToString(identityMap), session, event, details);
    	
    }
    
    /**
     * <pre>
     * Logs audit message by SYSTEM with a session value
     * param session  - the unique value linking this logEvent to the entire session (e.g. request Id, authorization header, etc.)
     * param event    - the action label
     * param details  - the details of the action label
     * </pre>
     * @return none
     */
    public void logLinkedSystemEvent (String transaction, String event, String details) {
    	
    	// The argument named transaction is passed through as the session value.
    	logLinkedAuditEvent(this.DEFAULTAPPLICATIONIDENTITY, transaction, event, details);
    	
    }

    /**
     * <pre>
     * Logs audit message with no session value (independent audit message)
     * </pre>
     * @return none
     */
    public void logIndependentAuditEvent (LinkedHashMap<String, String> identityMap, String event, String details) {

    	// A null session gives a line with no [SESS:...] prefix.
    	logLinkedAuditEvent(identityMap, null, event, details);
    	
    }
    
    /**
     * <pre>
     * Logs audit message by SYSTEM with no session value (independent audit message)
     * </pre>
     * @return none
     */
    public void logIndependentSystemEvent (String event, String details) {
    	
    	logLinkedAuditEvent(this.DEFAULTAPPLICATIONIDENTITY, null, event, details);
    	
    }
    
    /**
     * <pre>
     * Logs audit message and transmission data with a session value
     * param identityMap - the variables in the identity with their values
     * param session  - the unique value linking this logEvent to the entire session (e.g. request Id, authorization header, etc.)
     * param event    - the action label
     * param details  - the details of the action label
     * param before   - the object tobe logged (typically the old transmission data during a PUT, PATCH or DELETE operation)
     * param after    - the object tobe logged (typically the new transmission data during a POST, PUT, PATCH or DELETE operation)
     * </pre>
     * @return none
     */
    public void logLinkedDataAuditEvent (LinkedHashMap<String, String> identityMap, String session, String event, String details, Object before, Object after) {
    	
    	// Prepare data transmission object as json object
    	String beforeJson = null;
        String afterJson = null;
        try {
        	// A null before or after object is written as the JSON text null, so a missing side
        	// still appears in the line.
        	beforeJson = OBJECTWRITER.writeValueAsString(before);
        } catch (JsonProcessingException e) {
        	e.printStackTrace();
        	// A serialization failure does not stop the audit entry. The placeholder takes the
        	// JSON's place and the stack trace goes to standard error.
        	beforeJson = "Error reading object";
        }
        try {
            afterJson = OBJECTWRITER.writeValueAsString(after);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            afterJson = "Error reading object";
        }

    	// Append with extraDetails
    	StringBuilder fullDetails = new StringBuilder();
    	// Example: details "Updated" gives "Updated Data:(Before:{"a":1} | After:{"a":2})". Null
    	// or empty details drop the leading text and its space.
    	if (!GeneralUtils.isNullOrEmpty(details))
    		fullDetails.append(details).append(" ");
    	fullDetails.append("Data:(Before:").append(beforeJson).append(" | After:").append(afterJson).append(")").toString();

        logLinkedAuditEvent(identityMap, session, event, fullDetails.toString());
    }
    
    /**
     * <pre>
     * Logs audit message and transmission data by SYSTEM with a session value
     * param session  - the unique value linking this logEvent to the entire session (e.g. request Id, authorization header, etc.)
     * param event    - the action label
     * param details  - the details of the action label
     * param before   - the object tobe logged (typically the old transmission data during a PUT, PATCH or DELETE operation)
     * param after    - the object tobe logged (typically the new transmission data during a POST, PUT, PATCH or DELETE operation)
     * </pre>
     * @return none
     */
    public void logLinkedDataSystemEvent (String session, String event, String details, Object before, Object after) {
    	
    	logLinkedDataAuditEvent(this.DEFAULTAPPLICATIONIDENTITY, session, event, details, before, after);
        
    }

    /**
     * <pre>
     * Logs audit message and transmission data with no session value (independent audit message)
     * param identityMap - the variables in the identity with their values
     * param event    - the action label
     * param details  - the details of the action label
     * param before   - the object tobe logged (typically the old transmission data during a PUT, PATCH or DELETE operation)
     * param after    - the object tobe logged (typically the new transmission data during a POST, PUT, PATCH or DELETE operation)
     * </pre>
     * @return none
     */
    public void logIndependentDataAuditEvent (LinkedHashMap<String, String> identityMap, String event, String details, Object before, Object after) {

    	logLinkedDataAuditEvent(identityMap, null, event, details, before, after);
    	
    }
    
    /**
     * <pre>
     * Logs audit message and transmission data by SYSTEM with no session value (independent audit message)
     * param event    - the action label
     * param details  - the details of the action label
     * param before   - the object tobe logged (typically the old transmission data during a PUT, PATCH or DELETE operation)
     * param after    - the object tobe logged (typically the new transmission data during a POST, PUT, PATCH or DELETE operation)
     * </pre>
     * @return none
     */
    public void logIndependentDataSystemEvent (String event, String details, Object before, Object after) {


        logLinkedDataAuditEvent(this.DEFAULTAPPLICATIONIDENTITY, null, event, details, before, after);
        
    }

    /**
     * <pre>
     * Formats identity into Map<String, String>
     * Basic error checking
     * param identityMap - the variables in the identity with their values
     * param keyValue    - an array of alternating keys and values, each in its own array entry
     *                     ideally, the total number of entries in the array should be even
     *                     {"var1", "value1", "var2", "value2"}
     * </pre>
     * @return	LinkedHashMap of identity
     */
    public LinkedHashMap<String, String> formatIdentity (
    		LinkedHashMap<String, String> identityMap,
    		String... keyValue
    		) {
    	
    	// Initialize identityMap
    	if (GeneralUtils.isNull(identityMap))	
    		identityMap = new LinkedHashMap<>();

    	// If the array is odd, ignore the last value
    	int limit = keyValue.length%2==0?
    				keyValue.length:keyValue.length-1;
    	
    	// Pair the values
    	for(int count=0; count<limit; count+=2)
    		identityMap.put(keyValue[count], keyValue[count+1]);
    	
    	// The map passed in is filled and returned, not copied; a null map gets a new one. A key
    	// repeated in keyValue keeps its first position but takes the last value. Example:
    	// {"user","u1","role"} has length 3, so limit is 2 and only user=u1 is added.
    	return identityMap;
    }
     
    /**
     * <pre>
     * Formats identity as String
     * param identityMap - the variables in the identity with their values
     * </pre>
     * @return	String of identity in the format [varName1:varValue1] [varName2:varValue2], or null if the map is empty
     */
    private String formatIdentityToString (LinkedHashMap<String, String> identityMap) {
    	
    	// Returning null makes the caller log the warning identity instead.
    	if (GeneralUtils.isNullOrEmpty(identityMap))	return null;
    	
    	int count = 0;
    	StringBuilder identityBuilder = new StringBuilder();
    	// LinkedHashMap keeps insertion order, so entries print in the order they were put.
    	// Example: {user=u1, role=admin} becomes "[user:u1] [role:admin]", and the count check
    	// leaves no trailing space. A null value prints as "null".
    	for (Map.Entry<String, String> identityEntry: identityMap.entrySet()) {
    		identityBuilder.append("[")
    					   .append(identityEntry.getKey())
    					   .append(":")
    					   .append(identityEntry.getValue())
    					   .append("]");
    		
    		count++;
    		
    		// Append space if not last entry
    		if (count < identityMap.size())
    			identityBuilder.append(" ");
    	}
    	
    	return identityBuilder.toString();
    }

}
