package cyrovio.jsdsp.event;

public class NegotiateDoneEvent {
}
