package app.result;

/** One result handed to a {@link ResultConsumer}. */
public final class ResultItem {
}
