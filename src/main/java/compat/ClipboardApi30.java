package compat;

/** The choice of a kind-11 holder from API 30 on. */
public class ClipboardApi30 extends ClipboardApi29 {
}
