/*
 * Supplies characters to the token manager from an array that ReInit fills once by draining the
 * reader, recording each character's line and column in parallel arrays. readChar advances pos,
 * and BeginToken marks the current position as tokenBegin. backup moves pos back, and GetImage and
 * the begin and end getters read the span from tokenBegin to pos. Calling ReInit again replaces
 * all of this state and restarts at the first character.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * The character source of the calculator's token manager. It reads its whole input at once and
 * keeps the line and column of every character, so that tokens can be backed up over and their
 * text and place taken.
 */
public class SimpleCharStream
{
    /**
     * chars, lines and columns are parallel arrays: index i holds a character and the line and
     * column where it stands. count is their common length.
     */
    private char[] chars = new char[0];
    private int[] lines = new int[0];
    private int[] columns = new int[0];
    private int count;

    /**
     * Index of the last character read; -1 before the first.
     */
    private int pos = -1;
    /**
     * Index of the first character of the current token, set by BeginToken.
     */
    private int tokenBegin;

    public SimpleCharStream(Reader stream, int startLine, int startColumn)
    {
        ReInit(stream, startLine, startColumn);
    }

    public SimpleCharStream(InputStream stream, String encoding, int startLine, int startColumn)
        throws UnsupportedEncodingException
    {
        ReInit(stream, encoding, startLine, startColumn);
    }

    public SimpleCharStream(InputStream stream, int startLine, int startColumn)
    {
        // No charset is given, so the InputStreamReader decodes with the platform default.
        ReInit(new InputStreamReader(stream), startLine, startColumn);
    }

    public void ReInit(InputStream stream, String encoding, int startLine, int startColumn)
        throws UnsupportedEncodingException
    {
        // A null encoding falls back to the platform default charset. An unknown encoding throws
        // UnsupportedEncodingException from the InputStreamReader constructor.
        ReInit(encoding == null ? new InputStreamReader(stream) : new InputStreamReader(stream, encoding),
            startLine, startColumn);
    }

    public void ReInit(Reader stream, int startLine, int startColumn)
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try
        {
            int n;
            // Reading stops once read returns zero or less; a return of -1 marks the end of the
            // stream.
            while ((n = stream.read(buf)) > 0)
            {
                sb.append(buf, 0, n);
            }
        }
        catch (IOException e)
        {
            // What was read before the failure is the input; its end is reported as end of input.
        }
        this.count = sb.length();
        this.chars = new char[this.count];
        sb.getChars(0, this.count, this.chars, 0);
        this.lines = new int[this.count];
        this.columns = new int[this.count];
        int line = startLine;
        // Starting one column early lets the increment below put the first character exactly on
        // startColumn.
        int column = startColumn - 1;
        boolean prevCR = false;
        for (int i = 0; i < this.count; i++)
        {
            char c = this.chars[i];
            // A \r ends its line only when the next character is not \n, so the move to a new line
            // waits until that character is seen; in \r\n it is the \n that ends the line. For
            // "a\r\nb" from 1:1, a is 1:1, \r 1:2, \n 1:3 and b 2:1. For "a\rb", b is likewise
            // 2:1.
            if (prevCR && c != '\n')
            {
                line++;
                column = 0;
            }
            column++;
            this.lines[i] = line;
            this.columns[i] = column;
            prevCR = false;
            if (c == '\n')
            {
                line++;
                column = 0;
            }
            else if (c == '\r')
            {
                prevCR = true;
            }
        }
        // Resetting pos and tokenBegin makes a reused stream start again at the first character.
        this.pos = -1;
        this.tokenBegin = 0;
    }

    public char readChar() throws IOException
    {
        // Reading past the last character throws IOException, which is how the end of input
        // reaches the token manager. pos does not move in that case.
        if (this.pos + 1 >= this.count)
        {
            throw new IOException("end of input");
        }
        return this.chars[++this.pos];
    }

    /**
     * Starts a new token with the next character.
     */
    public char BeginToken() throws IOException
    {
        char c = readChar();
        this.tokenBegin = this.pos;
        return c;
    }

    /**
     * Steps back over the last amount characters read.
     */
    public void backup(int amount)
    {
        // Callers keep amount within what has been read. If pos ends up below tokenBegin, GetImage
        // returns an empty string.
        this.pos -= amount;
    }

    /**
     * The text of the current token.
     */
    public String GetImage()
    {
        // This happens after backing up over the whole token.
        if (this.pos < this.tokenBegin)
        {
            return "";
        }
        // The span includes both ends, so tokenBegin 3 and pos 5 give three characters.
        return new String(this.chars, this.tokenBegin, this.pos - this.tokenBegin + 1);
    }

    public int getBeginLine()
    {
        return lineAt(this.tokenBegin);
    }

    public int getBeginColumn()
    {
        return columnAt(this.tokenBegin);
    }

    public int getEndLine()
    {
        return lineAt(this.pos);
    }

    public int getEndColumn()
    {
        return columnAt(this.pos);
    }

    private int lineAt(int i)
    {
        if (this.count == 0)
        {
            return 1;
        }
        return this.lines[Math.max(0, Math.min(i, this.count - 1))];
    }

    private int columnAt(int i)
    {
        if (this.count == 0)
        {
            return 1;
        }
        return this.columns[Math.max(0, Math.min(i, this.count - 1))];
    }
}
