/*
 * Finds the Windows Documents folder by running reg query for the "Personal" shell folder value
 * and returning the trimmed text after "REG_SZ". Null results when that marker is missing or
 * anything throws.
 */
package SourceFile;

public class WindowsDocumentsFolder
{
    public static String getPersonalFolder()
    {
        try
        {
            Process proc = Runtime.getRuntime().exec(
                    "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v Personal");
            // Output is drained on its own thread while waitFor blocks, so a full output pipe
            // cannot stall the child process. join makes sure every byte has been read.
            StreamCollector sc = new StreamCollector(proc.getInputStream());
            sc.start();
            proc.waitFor();
            sc.join();
            String outText = sc.getOutput();

            // der Pfad steht hinter dem Typ REG_SZ
            final String pattern = "REG_SZ";
            int ix = outText.indexOf(pattern);
            if (ix == -1)
            {
                return null;
            }
            return outText.substring(ix + pattern.length()).trim();
        }
        catch (Throwable fail)
        {
            return null;
        }
    }
}
