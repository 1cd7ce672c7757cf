package compat;

/** The platform-level choice of a kind-11 holder below API 29. */
public class ClipboardApi {
}
