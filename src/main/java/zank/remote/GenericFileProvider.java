/*
 * Plain FileProvider subclass, giving the app its own provider class.
 */
package zank.remote;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
