package compat;

/** The choice of a kind-11 holder on API 29. */
public class ClipboardApi29 extends ClipboardApi {
}
