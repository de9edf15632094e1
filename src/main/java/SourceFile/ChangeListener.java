/*
 * Callback that receives an integer exit status each time a change is reported.
 */
package SourceFile;

public interface ChangeListener {

    void onChange(int exitStatus);

}
