/*
 * Declares an empty package-private class with no fields or methods.
 */
package info.selmevia.android.notifymanagerPro;

class EmptyStub
{
}
