package shop;
class OrderServices {
    static void register(final Server s) {
    }
}
