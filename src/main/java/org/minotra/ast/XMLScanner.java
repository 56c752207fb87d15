package org.minotra.ast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/** Utility class for reading from and keeping track of an XML file. */
public class XMLScanner {

    /** The XML encoding to which the file is expected to comply. */
    private String encoding;

    /** The XML file to be parsed and used to create an AST. */
    private BufferedReader input;

    /** Count of the files lines scanned. */
    private int lineCount = 0;

    /** Count of characters (from the start of the current line). */
    private int charCount = 0;

    /** The last character read, used to detect line endings -- see below. */
    private int lastChar = '\n';

    /**
     * Flag necessary for distinguishing between Windows end-of-line sequence, which comprises '\r\n' (i.e. two chars,
     * interpreted as one line ending), and Unix end-of-line, simply '\n' (one char, one line ending).
     **/
    private boolean skip = false;

    /**
     * Constructs a new XML scanner from the given file.
     * @param file the file to load from.
     */
    public XMLScanner(File file) throws FileNotFoundException {
        // Every Java platform must support UTF-8, so this handler is not expected to run.
        encoding = "UTF-8"; // default encoding
        try {
            input = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructs a new XML scanner from the given file, with the given encoding.
     * @param file the file to load from.
     * @param encoding a mnemonic of the character encoding used in the XML file.
     */
    public XMLScanner(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
        this.encoding = encoding;
        // An unsupported encoding fails here, before the file is opened.
        "".getBytes(encoding);
        input = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
    }

    /**
     * Constructs a new XML scanner from the given URL with the given encoding.
     * @param url  the URL to load from.
     * @param encoding a mnemonic of the character encoding used in the file.
     */
    public XMLScanner(URL url, String encoding) throws UnsupportedEncodingException, IOException {
        this.encoding = encoding;
        input = new BufferedReader(new InputStreamReader(url.openStream(), encoding));
    }

    /**
     * Constructs a new XML scanner from the given input stream with the given encoding.
     * @param stream the input stream to load from.
     * @param encoding a mnemonic of the character encoding used in the file.
     */
    public XMLScanner(InputStream stream, String encoding) throws UnsupportedEncodingException {
        this.encoding = encoding;
        input = new BufferedReader(new InputStreamReader(stream, encoding));
    }

    /** Closes the XML file. */
    public void close() throws IOException {
        input.close();
    }


    /** Reads in and returns the next character from the XML file.
      * @return the next character from the XML file, with line endings as '\n', or -1 at the end of input.
      */
    public int read() throws IOException {
        // lastChar starts as '\n', so the first read sets the line to 1. The first character of
        // each line has char number 1.
        if (lastChar == '\n') {
            ++ lineCount;
            charCount = 0;
        }
        lastChar = input.read();
        // The skip check runs before the '\r' test. A '\n' right after a '\r' is swallowed, while
        // "\r\r" still gives two line endings. Example: "a\r\nb" reads as 'a', '\n', 'b'.
        if (skip) {
            if (lastChar == '\n')
                lastChar = input.read();
            skip = false;
        }
        if (lastChar == '\r') {
            // A lone '\r' also becomes '\n'.
            lastChar = '\n';
            skip = true;
        }
        // The count also rises when -1 is returned at end of input.
        ++ charCount;
        return lastChar;
    }

    /** Returns the character encoding mnemonic used in the scanner's input file. */
    public String getEncoding() {
        return encoding;
    }

    /** Returns the current line number. */
    public int getLineNumber() {
        return lineCount;
    }

    /** Returns the index of the current character, from the start of the current line. */
    public int getCharNumber() {
        return charCount;
    }
}
