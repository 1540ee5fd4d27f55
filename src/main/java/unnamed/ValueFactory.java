package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.reflect.KClass;

/**
 * Factory that creates instances for a requested class or key.
 */
public interface ValueFactory {
    ViewModel create(Class modelClass);

    /**
     * Like create, with extras available to the new instance.
     */
    ViewModel createWithExtras(Class modelClass, CreationExtras extras);

    /**
     * Chooses by key instead of by class.
     */
    ViewModel createForType(KClass key, CreationExtras extras);
}
