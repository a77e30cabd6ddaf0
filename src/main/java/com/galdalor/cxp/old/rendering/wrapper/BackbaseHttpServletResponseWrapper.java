/*
 * Captures servlet output into a Writer (an in-memory StringWriter by default, or one the caller
 * supplies) instead of sending it to the client, and discards header, status, length, encoding and
 * locale changes. Callers write either through a PrintWriter that writes into that Writer, or
 * through a ServletOutputStream that buffers bytes and appends them as UTF-8 text on flush. Only
 * one of the two may be obtained per wrapper. getResult drains any pending stream bytes first and
 * then returns the Writer's toString.
 */
package com.galdalor.cxp.old.rendering.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wrap a HttpServletRespose, hides the HTTP implementation of it and only retains the print function
 */
public class BackbaseHttpServletResponseWrapper extends HttpServletResponseWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackbaseHttpServletResponseWrapper.class);

    private static final String HTML_UTF_8 = "text/html;charset=UTF-8";

    /**
     * Target for all captured output. With the one-argument constructor it is a StringWriter, so
     * getResult returns exactly the captured text; with a caller-supplied Writer, getResult
     * returns whatever that Writer's toString gives.
     */
    private final Writer unparsedResponse;
    private boolean committed = false;
    private ServletOutputStream servletOutputStream = null;
    private PrintWriter printWriter = null;

    public BackbaseHttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
        unparsedResponse = new StringWriter();
    }

    public BackbaseHttpServletResponseWrapper(HttpServletResponse response, Writer writer) {
        super(response);
        unparsedResponse = writer;
    }

    @Override
    public void sendError(int statusCode, String msg) throws IOException {
        // Only logs; nothing is passed to the wrapped response, so its status stays unchanged and
        // no error page is sent.
        LOGGER.error("HTTP Error {} with status {}. Check that the widget has the specified property",
                msg, statusCode);
    }

    @Override
    public void sendError(int statusCode) throws IOException {
        LOGGER.error("HTTP Error {}. Check that the widget has the specified property", statusCode);
    }

    @Override
    public void addDateHeader(String name, long date) {
        // at the moment not implemented
    }

    @Override
    public void setHeader(String name, String value) {
        // at the moment not implemented
    }

    @Override
    public void addHeader(String name, String value) {
        // at the moment not implemented
    }

    @Override
    public void setIntHeader(String name, int value) {
        // at the moment not implemented
    }

    @Override
    public void addIntHeader(String name, int value) {
        // at the moment not implemented
    }

    @Override
    public String getContentType() {
        // Fixed value, because setContentType is ignored and never changes what this reports.
        return HTML_UTF_8;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // The writer and the stream exclude each other, as the servlet API requires; whichever is
        // requested first wins, and a later request for the other throws.
        if (printWriter != null) {
            LOGGER.error("getOutputStream was called after getWriter was called. Check Model");
            throw new IllegalStateException("getOutputStream was called after getWriter");
        }

        if (servletOutputStream == null) {
            servletOutputStream = new ServletOutputStream() {

                // Bytes stay here until flush decodes them as UTF-8 and appends them to
                // unparsedResponse. The reset afterwards makes sure each byte is appended only
                // once: writing the bytes of "ok" and then flushing twice appends "ok" once,
                // because the second flush finds an empty buffer.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                @Override
                public void write(int integerToWrite) throws IOException {
                    stream.write(integerToWrite);
                }

                @Override
                public void flush() throws IOException {
                    unparsedResponse.append(stream.toString(StandardCharsets.UTF_8));
                    stream.reset();
                }

                @Override
                public boolean isReady() {
                    // Always ready, since writes only go into memory and never block.
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                    // Writes complete at once into memory, so there is nothing to listen for.
                }
            };
        }
        return servletOutputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (servletOutputStream != null) {
            LOGGER.error("getWriter was called after getOutputStream was called. Check Model");
            throw new IllegalStateException("getWriter was called after getOutputStream");
        }
        if (printWriter == null) {
            // Created on first use and then reused, so repeated getWriter calls share one
            // PrintWriter over the same target.
            printWriter = new PrintWriter(unparsedResponse);
        }
        return printWriter;
    }

    @Override
    public void setCharacterEncoding(String charset) {
        // at the moment not implemented
    }

    @Override
    public void setContentLength(int len) {
        // at the moment not implemented
    }

    @Override
    public void setContentType(String type) {
        // ignored, the content type is fixed (see getContentType)
    }

    @Override
    public void setBufferSize(int size) {
        // not needed
    }

    @Override
    public void flushBuffer() throws IOException {
        // Flushes only the target Writer. Bytes still held by the stream from getOutputStream are
        // appended only by that stream's flush or by getResult.
        unparsedResponse.flush();
    }

    @Override
    public void resetBuffer() {
        if (committed) {
            throw new IllegalStateException("buffer is already committed");
        }
    }

    @Override
    public boolean isCommitted() {
        return committed;
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("reset is not yet implemented");
    }

    @Override
    public void setLocale(Locale loc) {
        // not needed
    }

    @Override
    public Locale getLocale() {
        throw new UnsupportedOperationException("getLocale is not yet implemented");
    }

    /**
     * Return the data after the flush.
     *
     * @return data string
     */
    public String getResult() {
        // Pending stream bytes must be appended before reading; otherwise output written through
        // getOutputStream but never flushed would be missing from the result.
        makeSureTheStreamIsFlushed();
        return unparsedResponse.toString();
    }

    /**
     * Flush the servletOutputStream if it exists
     */
    private void makeSureTheStreamIsFlushed() {
        // When only getWriter was used there is no byte buffer to drain.
        if (servletOutputStream != null) {
            try {
                servletOutputStream.flush();
            } catch (IOException e) {
                LOGGER.error("HTTP Error {} with status {}. Check that the widget has the specified property");
            }
        }
    }
}
