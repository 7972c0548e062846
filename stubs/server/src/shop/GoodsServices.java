package shop;
class GoodsServices {
    static void register(final Server s) {
    }
}
