/*
 * Empty package-private class with no fields or methods.
 */
package cyrovio.jsdsp.py.view;

class ViewPlaceholder
{
}
