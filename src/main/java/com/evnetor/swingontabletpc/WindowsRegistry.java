/*
 * Checks whether a Windows registry key exists by running `cmd /c reg query <key>` and treating a
 * zero exit code as found. While the caller waits for the process, standard output and standard
 * error are each drained by a daemon thread into one shared byte buffer.
 */
package com.evnetor.swingontabletpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class WindowsRegistry
{
    static boolean containsKey(String key)
    {
        // The key is appended unquoted, and exec splits the command on whitespace, so the key must
        // contain no spaces.
        String cmd = "cmd /c reg query " + key;

        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        StringBuffer b = new StringBuffer();
        // The collected text is never inspected; only the exit code decides the result.
        int rc = getOutputOf (p, b);

        if (rc == 0) {
            return true;
        }
        return false;
    }

    static int getOutputOf (Process p, StringBuffer   err_and_out) {
        try {
            //collect the result
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Both streams are drained at the same time so the child process cannot stall on a
            // full pipe; writers lock on the shared buffer, so chunks from the two streams may
            // interleave.
            StreamGatherer.gather(p.getInputStream(), baos);
            StreamGatherer.gather(p.getErrorStream(), baos);

            //wait for the inevitable
            try {
                p.waitFor();
            }
            catch (InterruptedException ex) {
                //go ahead and destroy the process
                p.destroy();
            }

            //close out
            p.getInputStream().close();
            p.getErrorStream().close();

            err_and_out.append (baos.toString());
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // Read after waitFor, so the process has normally finished and an exit code is available.
        return p.exitValue();
    }

    private static class StreamGatherer implements Runnable
    {
        public static void gather(InputStream is, OutputStream os)
        {
            StreamGatherer g = new StreamGatherer(is, os);

            //read the stream in in a thread
            Thread t = new Thread (g, "Stream Gatherer");
            // Daemon threads so a reader blocked on a stream never keeps the JVM alive.
            t.setDaemon(true);
            t.start();
        }

        private InputStream  inputStream_;
        private OutputStream outputStream_;

        private StreamGatherer(InputStream is, OutputStream os)
        {
            this.inputStream_  = is;
            this.outputStream_ = os;
        }

        public void run()
        {
            byte[] data = new byte[1024];
            int read    = 0;

            // Copies up to 1024 bytes per pass until read returns -1 at end of stream, or until a
            // read error forces it to -1.
            do {
                try {
                    read = this.inputStream_.read(data);
                    if (read != -1) {
                        synchronized (this.outputStream_) {
                            try {
                                this.outputStream_.write(data, 0, read);
                                this.outputStream_.flush();
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    read = -1;
                }
            } while (read != -1);

        }
    }
}
