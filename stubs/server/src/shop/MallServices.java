package shop;
class MallServices {
    static void register(final Server s) {
    }
}
