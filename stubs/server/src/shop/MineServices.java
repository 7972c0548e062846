package shop;
class MineServices {
    static void register(final Server s) {
    }
}
