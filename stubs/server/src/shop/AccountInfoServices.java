package shop;
class AccountInfoServices {
    static void register(final Server s) {
    }
}
