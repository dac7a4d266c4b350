package expo.modules.sharein;

public final class R {

    private R() {}
}
