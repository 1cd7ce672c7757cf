package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/** Selects font candidates by kind (a: 0 FontInfo, else FontFile); as a listener, keeps what it is delivered. */
public final class u_2 {

    public final int a;
    public final List<Object> received = new ArrayList<>();

    public u_2(int a) {
        this.a = a;
    }

    public void accept(Object event) {
        received.add(event);
    }
}
