/*
 * Switches a TextView between two states. In one, its transformation method is wrapped in
 * LocaleTransformationMethod and a PasswordInputFilter is installed; in the other, both are taken
 * off. The flag starts true. setEnabledState stores the flag and then rewrites both the
 * transformation and the filter array, while updateTransformation only rewraps the transformation,
 * and only when passed true.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class PasswordToggleHelper extends FragmentUtils {
   public final TextView textView;
   public boolean transformationEnabled;
   public final PasswordInputFilter passwordFilter;

   public PasswordToggleHelper(TextView textView) {
      this.textView = textView;
      this.transformationEnabled = true;
      this.passwordFilter = new PasswordInputFilter(textView);
   }

   @Override
   public final boolean isEnabled() {
      return this.transformationEnabled;
   }

   @Override
   public final void updateTransformation(boolean update) {
      if (update) {
         TextView view = this.textView;
         view.setTransformationMethod(this.wrapTransformation(view.getTransformationMethod()));
      }

   }

   @Override
   public final void setEnabledState(boolean enabled) {
      this.transformationEnabled = enabled;
      TextView view = this.textView;
      view.setTransformationMethod(this.wrapTransformation(view.getTransformationMethod()));
      view.setFilters(this.filterInputs(view.getFilters()));
   }

   @Override
   public final InputFilter[] filterInputs(InputFilter[] filters) {
      if (this.transformationEnabled) {
         int length = filters.length;

         for(int index = 0; index < length; ++index) {
            // Presence is checked by identity with this helper's own filter, so the same array
            // comes back unchanged when that filter is already there.
            if (filters[index] == this.passwordFilter) {
               return filters;
            }
         }

         // append our filter when it is not installed yet
         InputFilter[] extended = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, extended, 0, length);
         extended[length] = this.passwordFilter;
         return extended;
      } else {
         // Removal matches any PasswordInputFilter instance, not only this helper's own. For
         // example, [A, P, B] records index 1, sizes the result to 2 and returns [A, B]. With no
         // match, the input array itself is returned.
         SparseArray found = new SparseArray(1);

         for(int index = 0; index < filters.length; ++index) {
            InputFilter filter = filters[index];
            if (filter instanceof PasswordInputFilter) {
               found.put(index, filter);
            }
         }

         if (found.size() == 0) {
            return filters;
         }

         int length = filters.length;
         InputFilter[] remaining = new InputFilter[filters.length - found.size()];
         int target = 0;

         for(int index = 0; index < length; ++index) {
            if (found.indexOfKey(index) < 0) {
               remaining[target] = filters[index];
               ++target;
            }
         }

         return remaining;
      }
   }

   @Override
   public final TransformationMethod wrapTransformation(TransformationMethod method) {
      TransformationMethod result;
      if (this.transformationEnabled) {
         // Already wrapped methods and password methods are kept as they are, so repeated calls
         // don't nest wrappers.
         if (method instanceof LocaleTransformationMethod) {
            result = method;
         } else if (method instanceof PasswordTransformationMethod) {
            result = method;
         } else {
            result = new LocaleTransformationMethod(method);
         }
      } else {
         // When disabled, one LocaleTransformationMethod layer is removed through its delegate;
         // any other method, such as a PasswordTransformationMethod, is returned as is.
         result = method;
         if (method instanceof LocaleTransformationMethod) {
            result = ((LocaleTransformationMethod)method).delegate;
         }
      }

      return result;
   }
}
