package com.tornerex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtil {

    /**
     * Reads the stream line by line, ending each line with '\n'.
     *
     * @param inputStream the stream to read
     * @return the text read so far, also when reading fails
     */
    public static final String readAsString(final InputStream inputStream) {
        final StringBuilder text = new StringBuilder();
        // Decodes with the platform default charset. The stream is not closed here.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                // A '\n' follows every line, including the last one, so "a\nb" comes back as
                // "a\nb\n".
                text.append('\n');
            }
        } catch (final IOException e) {
            Logger.logException(e);
        }
        return text.toString();
    }

}
