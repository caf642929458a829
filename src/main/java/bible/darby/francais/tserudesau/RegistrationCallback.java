/*
 * Receives the outcome of one registration request as message or error text.
 */
package bible.darby.francais.tserudesau;

interface RegistrationCallback {
    void onSuccess(String message);
    void onFailure(String err);
}
