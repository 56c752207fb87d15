package org.minotra.ast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/** Utility class for writing to an XML file. */
public class XMLStreamer {

    /** The XML encoding to which the file is expected to comply. */
    private String encoding;

    /** The writer receiving the XML output. */
    private PrintWriter output;

    /**
     * Constructs a new XML streamer for the given file.
     * @param file the file to write to.
     */
    public XMLStreamer(File file) throws FileNotFoundException {
        // Every Java platform must support UTF-8, so this handler is not expected to run.
        encoding = "UTF-8"; // default encoding
        try {
            // Auto-flush applies only to println, so write calls stay buffered until newLine or
            // close.
            output = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), encoding), true);
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructs a new XML streamer for the given file, with the given encoding.
     * @param file the file to write.
     * @param encoding a mnemonic of the character encoding used in the XML file.
     */
    public XMLStreamer(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
        this.encoding = encoding;
        // An unsupported encoding fails here, before the file is opened or emptied.
        "".getBytes(encoding);
        output = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), encoding), true);
    }

    /**
     * Constructs a new XML streamer from the given writer, with the given encoding.
     * @param writer  the writer for generating the output.
     * @param encoding a mnemonic of the character encoding used in the file.
     */
    public XMLStreamer(PrintWriter writer, String encoding) {
        this.encoding = encoding;
        // The writer is used as given; the encoding is only recorded.
        output = writer;
    }

    /**
     * Constructs a new XML streamer from the given output stream with the given encoding.
     * @param stream the output stream to write.
     * @param encoding a mnemonic of the character encoding used in the file.
     */
    public XMLStreamer(OutputStream stream, String encoding) throws UnsupportedEncodingException {
        this.encoding = encoding;
        output = new PrintWriter(new OutputStreamWriter(stream, encoding), true);
    }

    /** Closes the XML file. */
    public void close() throws IOException {
        // PrintWriter reports failures through checkError rather than exceptions, so it never
        // raises the IOException these methods declare.
        output.close();
    }

    /** Returns the character encoding mnemonic used in the streamer's output file. */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Writes an XML character to the stream. 
     * @param ch the next character in the XML file.
     */
    public void write(int ch) throws IOException {
        // Writes one char, taken from the low 16 bits of ch.
        output.write(ch);
    }

    /**
     * Writes an XML string to the stream.
     * @param value the next string in the XML file.
     */
    public void write(String value) throws IOException {
        output.write(value, 0, value.length());
    }

    /** Writes the platform dependent end-of-line character to the output file. */
    public void newLine() throws IOException {
        // Writes the line.separator property, such as "\r\n" on Windows, and also flushes.
        output.println();
    }
}
