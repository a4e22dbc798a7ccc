// Stand-in for the maker's UI toolkit ln.ui_node: what a frame of an application knows about its context
package ln.ui_node.window;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.locale.DataFormatContext;

/**
 * The application a frame belongs to and the language and formats it shows.
 */
public final class UIWindowContext {

    private final Object application;
    private final NotNullProperty<DataFormatContext> dataFormatContext;

    public UIWindowContext(Object application, NotNullProperty<DataFormatContext> dataFormatContext) {
        this.application = application;
        this.dataFormatContext = dataFormatContext;
    }

    public Object getApplication() {
        return application;
    }

    public NotNullProperty<DataFormatContext> getDataFormatContext() {
        return dataFormatContext;
    }
}
