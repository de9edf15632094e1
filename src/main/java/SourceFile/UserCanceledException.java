package SourceFile;

/**
 * Use this to cancel an action when the user requests it.
 * The attached message will be written to the status bar.
 */
public class UserCanceledException extends ActionException {}
