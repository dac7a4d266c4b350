package expo.modules.systembars;

public final class R {

    private R() {}
}
