package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.io.IOException;

public final class PgnLoader extends AsyncTaskLoader<Object>
{
  
  public final Activity activity;
  
  public final File cacheDir;
  public final DocumentFile document;
  public final ContentResolver resolver;
  public final String fileName;
  
  public Object result;
  public PgnDataFile reader;
  
  public PgnLoader(Activity context, Uri uri, String fileName)
  {
    super(context);
    this.activity = context;
    this.cacheDir = context.getCacheDir();
    this.document = AndroidHelpers.wrapUri(context, uri);
    this.resolver = context.getContentResolver();
    this.fileName = fileName;
  }
  
  @Override
  public final void deliverResult(Object result)
  {
    // A result that arrives after reset is dropped and is not cached.
    if (isReset())
      return;
    this.result = result;
    super.deliverResult(result);
  }
  

  @Override
  public final Object loadInBackground()
  {
    Log.d("c50", "PgnLoader: loadInBackground") ;
    // A new reader is built on every load, replacing any earlier one.
    reader = new PgnDataFile(resolver, document, cacheDir);
    
    try {
      // On IOException the message is shown through linkifyAndShow and loading still goes on, so
      // state is set even after a failed index load.
      reader.loadIndex();
    } catch (IOException e) {
      String message = "Error loading file. " + e.getMessage() ;
      SpannableString link = new SpannableString(message) ;
      AndroidHelpers.linkifyAndShow(activity, link) ;
      
    }
    reader.state = fileName ;
    // Always null, so result stays null and every onStartLoading starts a fresh load.
    return null;
  }
  
  // Сброс загрузчика
  @Override
  public final void onReset()
  {
    cancelLoad();

    result = null;
  }

  // Старт загрузки
  @Override
  public final void onStartLoading()
  {
    // Если есть результат, то мгновенно возвращаем
    if (result != null)
      deliverResult(result);
    // Если действие форсировано, то запускаем принудительно в любом случае
    // Cleared so the next start does not force a reload unless the content changes again; a
    // pending change stays recorded even if this start was not forced.
    boolean force = takeContentChanged();
    // Если данные изменились или результата нет, то запускаем
    if (force || result == null) {
    // Прекращаем незавершенную и запускаем фоновую задачу
    forceLoad();
    }
  }
  
  // Остановка загрузки
  @Override
  public final void onStopLoading()
  {
    cancelLoad();
  }
}
