package org.syritro.dex;

import java.util.Observer;

/**
 * An observer of an {@link ObservableGraph}.
 */
public interface GraphObserver extends Observer {

}
