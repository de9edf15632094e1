/*
 * A thread that copies an InputStream into a StringWriter until end of stream or an IOException.
 * Each byte is written as one char, and getOutput is only complete after the thread has been
 * joined.
 */
package SourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

class StreamCollector extends Thread
{
    private InputStream is;
    private StringWriter sw;

    StreamCollector(InputStream is)
    {
        this.is = is;
        sw = new StringWriter();
    }

    @Override
    public void run()
    {
        try
        {
            int c;
            while ((c = is.read()) != -1)
 {
                sw.write(c);
            }
        }
        catch (IOException e)
        {
        }
    }

    String getOutput()
    {
        return sw.toString();
    }
}
