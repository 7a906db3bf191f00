package common.base.ui;

/** A fragment that may handle the Back key before its activity does. */
public interface BackPressHandler {
    boolean handleBackPressed();
}
