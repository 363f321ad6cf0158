package androidx.lifecycle;

/**
 * R8 name. AppHelper uses new instances of it only as lock objects; the overlay dialogs' static
 * members under this name are joined in with the dialogs class.
 */
public class d0_2 {
    public d0_2() {
    }
}
