package com.adobe.pdfjt.services.javascript;

/**
 * An exception that understands the context in which a JavaScript error can occur.
 * When thrown to JavaScript PDF source code, the exception can return lines and columns where the error occurred.
 */
public class JavaScriptException extends Exception {
    /**
     * A null fileName and a line or column of -1 mark the location as unknown; getMessage relies
     * on these markers.
     */
    private String fileName;
    private int lineNumber;
    private int columnNumber;

    private static final long serialVersionUID = 1L;

    /**
      Constructor that just constructs a default exception.
      @param message Just about anything.
    */
    public JavaScriptException(final String message) {
        super(message);
        this.fileName = null;
        this.lineNumber = -1;
        this.columnNumber = -1;
    }

    /**
      Constructor that just sets up a cause for the exception.
      @param cause the cause of the exception
    */
    public JavaScriptException(Exception cause) {
        // The message then comes from Exception(Throwable), which uses the cause's toString.
        super(cause);
        this.fileName = null;
        this.lineNumber = -1;
        this.columnNumber = -1;
    }


    /**
      Constructor that constructs a default exception with extra info.
      @param message Just about anything.
      @param fileName The name of the file where the script error occurred.
      @param lineNumber The line number in the file of the script error.
    */
    public JavaScriptException(final String message,
                               final String fileName,
                               final int lineNumber) {
        super(message);
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        // Column is unknown here, so getMessage prints only the file and line.
        this.columnNumber = -1;
    }

    /**
        Constructor that constructs a default exception with extra info.
        @param message Just about anything.
        @param fileName The name of the file where the script error occurred.
        @param lineNumber The line number in the file of the script error.
        @param columnNumber The column number in the file of the script error.
    */
    public JavaScriptException(final String message,
                               final String fileName,
                               final int lineNumber,
                               final int columnNumber) {
        super(message);
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }


    /**
      Returns the exception message and appends the filename, line number and column if they exist
     */
    @Override
    public String getMessage() {
        // Location is appended only when a file name is set; a line or column without a file name
        // never appears. Example: "Unexpected token in doc.js at line number 3 at column number
        // 7"; with line -1 it becomes "Unexpected token in doc.js at column number 7".
        StringBuilder message = new StringBuilder(String.valueOf(super.getMessage()));
        if (this.fileName != null) {
            message.append(" in " + this.fileName);
            if (this.lineNumber != -1)
                message.append(" at line number ").append(this.lineNumber);
            if (this.columnNumber != -1)
                message.append(" at column number ").append(this.columnNumber);
        }
        return message.toString();
    }

    /**
      @return The line number of the script error.
    */
    public int getLineNumber() {
        return this.lineNumber;
    }

    /**
      @return The column number of the script error.
    */
    public int getColumnNumber() {
        return this.columnNumber;
    }

    /**
      @return The name of the file where the script error occurred.
    */
    public String getFileName() {
        return this.fileName;
    }

}
