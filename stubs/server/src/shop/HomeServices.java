package shop;
class HomeServices {
    static void register(final Server s) {
    }
}
