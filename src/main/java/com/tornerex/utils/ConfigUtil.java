/*
 * Loads the host and protocol settings into SharedPreferencesUtil from a hosts.conf file in the
 * app's files directory. If that file does not exist yet, the bundled raw hosts resource is first
 * copied there. Once copied, the file on disk, not the bundled resource, is what later calls read.
 * Copy and read failures are only printed, and they leave the stored preferences unchanged.
 */
package com.tornerex.utils;

import android.content.Context;

import com.tornerex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class ConfigUtil {

    public static void loadHostsConfig(final Context context) {

        final File configFile = new File(context.getFilesDir().getPath() + "/hosts.conf");

        if (!configFile.exists()) {

            // Copy the bundled default config into the files directory
            try {

                InputStream inputStream = context.getResources().openRawResource(R.raw.hosts);
                String configString = IoUtil.readAsString(inputStream);
                PrintStream out = new PrintStream(new FileOutputStream(configFile));
                out.print(configString);
                inputStream.close();
                out.close();

            } catch (final IOException e) {

                e.printStackTrace();

            }

        }

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile), "UTF-8"));

            String line = null;
            line = reader.readLine();

            while (line != null) {

                line = line.trim();

                // A line containing both words counts as host because that test comes first. The
                // value is everything after the first '=', so protocol=https yields https. A line
                // with no '=' passes on the whole trimmed line, since indexOf returns -1.
                if (line.contains("host")) {
                    SharedPreferencesUtil.setHost(line.substring(line.indexOf("=") + 1));
                } else if (line.contains("protocol")) {
                    SharedPreferencesUtil.setProtocol(line.substring(line.indexOf("=") + 1));
                }

                line = reader.readLine();

            }

        } catch (final UnsupportedEncodingException ex) {

            ex.printStackTrace();

        } catch (final IOException ex) {

            ex.printStackTrace();

        } finally {

            if (reader != null) {

                try {

                    reader.close();

                } catch (final IOException ex) {

                    ex.printStackTrace();

                }

            }

        }

    }

}
