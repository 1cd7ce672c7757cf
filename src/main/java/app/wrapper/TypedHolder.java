/*
 * Holds one object in value and exposes it through several interfaces: download-record storage,
 * HTTP connection, menu callbacks, clipboard content, fonts and byte reading. Each method casts
 * value to the type it needs. The constructors fix that type: the int constructor picks it from
 * kind, while the others wrap a URL connection, a ByteBuffer, a ContentInfo, a menu target or a
 * view. Database methods share updateById and queryById over a writable SQLite handle, connection
 * methods act on one URLConnection, and the font methods share pickBestCandidate for style
 * matching. A Reed-Solomon decoder over a GaloisField value corrects an int array in place.
 */
package app.wrapper;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.tencent.smtt.sdk.DownloadListener;

import app.task.ActionMenuBridge;
import app.task.ActionTask;
import app.task.ConnectionHolder;
import app.task.MenuModel;
import app.task.MenuState;
import app.task.MenuTarget;
import app.task.RecordStore;
import app.ui.FontInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;

import compat.ClipboardApi;
import compat.ClipboardApi29;
import compat.ClipboardApi30;
import compat.ContentSource;
import decoder.DecodeException;
import decoder.GaloisField;
import dispatch.TaskDispatcher;
import events.ChangeListener;
import font.FontFamily;
import font.FontFile;
import helper.LogHelper;
import holder.HolderSlot;
import input.InputContentApi25;
import io.FileUtils;
import math.Polynomial;
import menu.DelayedShow;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuHost;
import menu.MenuNode;
import menu.MenuOption;
import menu.MenuPresenter;
import menu.SubMenuNode;
import model.HistoryRecord;
import model.ItemRecord;
import net.Connection;
import shared.Defaults;
import store.DatabaseOpenHelper;
import store.MenuHelper;
import store.MenuHelperImpl;
import store.MenuHelperProvider;
import typeface.FontRequestCache;
import app.bootstrap.MainApplication;
import util.QueryBuilder;
import util.StateListener;
import widget.ViewTarget;

/**
 * Calling a method whose cast doesn't match the held value throws ClassCastException, so a caller
 * must use only the methods that fit the object it constructed.
 */
public class TypedHolder
  implements RecordStore, MenuPresenter, MenuCallback, ConnectionHolder, ContentSource, StateListener, Connection, MenuHelperProvider, DownloadListener
{
  /**
   * Final, so the held object is chosen once in a constructor; its runtime type is what every cast
   * below relies on.
   */
  public final Object value;
  /**
   * Tag set by each constructor; toString reads it, and 10 marks a held ContentInfo.
   */
  public int kind;
  
  // Unpacks a base64 literal; falls back to the input when it cannot be unpacked
  public static String unpack(String base64)
  {
    String key;
    try
    {
      // Decodes with the platform default charset; invalid base64 throws IllegalArgumentException,
      // which the catch below handles.
      String decoded = new String(Base64.decode(base64, Base64.DEFAULT));
      // A split result with fewer than two pieces throws ArrayIndexOutOfBoundsException, which the
      // catch turns into returning the input unchanged.
      key = decoded.split("")[1];
    }
    catch (Exception e)
    {
      return base64;
    }
    // The three replacements run in order on the extracted piece, the second one inserting
    // newlines, and the result is returned with no further checks.
    String tail = key.replace("", "");
    String tail2 = tail.replace("", "\n");
    String decoded2 = tail2.replace("", "");
    return decoded2;
  }
  
  public static String emptyString()
  {
    return "";
  }
  
  public static void ignore(String first, String second) {}
  
  /**
   * Builds a Typeface from the FontFile closest to style and stores it in the shared memory cache.
   * When a long can be read from a non-public Typeface field, family is also recorded in the held
   * ConcurrentHashMap under that long, so value must come from kind 8.
   */
  public Typeface createFromFontFamily(Context context, FontFamily family, Resources resources, int style)
  {
    // Selector kind 1 makes pickBestCandidate read weight and italic from FontFile entries; an
    // empty entry list gives null and the method returns early.
    FontFile font = (FontFile)TypedHolder.pickBestCandidate(family.entries, style, new androidx.fragment.app.TypedSelector(1));
    if (font == null) {
      return null;
    }
    int resourceId = font.resourceId;
    String fileName = font.fileName;
    Typeface result = FontRequestCache.compat.createFromResourcesFontFile(context, resources, resourceId, fileName, style);
    if (result != null)
    {
      // The cache key combines resources, id, file name and style, with 0 in the fourth slot; only
      // a non-null typeface is cached.
      String key = FontRequestCache.makeKey(resources, resourceId, fileName, 0, style);
      FontRequestCache.memory.put(key, result);
    }
    String message = StringDecoder.decode(unpack(""));
    String tag = StringDecoder.decode(unpack(""));
    long element;
    if (result != null) {
      try
      {
        // Reads the field through reflection; if it is missing or inaccessible, the error is
        // logged and 0 is used, which skips the map entry.
        Field declaredField = Typeface.class.getDeclaredField(StringDecoder.decode(unpack("")));
        declaredField.setAccessible(true);
        element = ((Number)declaredField.get(result)).longValue();
      }
      catch (NoSuchFieldException | IllegalAccessException e)
      {
        Log.e(tag, message, e);
        element = 0L;
      }
    } else {
      element = 0L;
    }
    // Zero means no key could be read, so nothing is stored.
    if (element != 0L) {
      ((ConcurrentHashMap)this.value).put(element, family);
    }
    return result;
  }
  
  /**
   * Returns null for an empty array; otherwise opens the best match's content URI and builds the
   * typeface from that stream. An IOException gives null, and the stream is closed quietly in
   * every path, including when opening failed and left it null.
   */
  public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style)
  {
    if (fonts.length < 1) {
      return null;
    }
    FontInfo best = findBestInfo(style, fonts);
    InputStream stream = null;
    try
    {
      stream = context.getContentResolver().openInputStream(best.uri);
      return createFromInputStream(context, stream);
    }
    catch (IOException e)
    {
    }
    finally
    {
      FileUtils.closeQuietly(stream);
    }
    return null;
  }
  
  /**
   * Typeface.createFromFile needs a path, so the stream is copied to a temp file first. The file
   * is deleted in finally on every path, and a failed copy or a RuntimeException yields null.
   */
  public Typeface createFromInputStream(Context context, InputStream stream)
  {
    File tempFile = FileUtils.createTempFile(context);
    if (tempFile == null) {
      return null;
    }
    try
    {
      if (!FileUtils.copyToFile(tempFile, stream)) {
        return null;
      }
      return Typeface.createFromFile(tempFile.getPath());
    }
    catch (RuntimeException e) {}finally
    {
      tempFile.delete();
    }
    return null;
  }
  
  /**
   * Follows the same temp-file path as createFromInputStream but copies the raw resource id; path
   * and style are not used here.
   */
  public Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style)
  {
    File tempFile = FileUtils.createTempFile(context);
    if (tempFile == null) {
      return null;
    }
    try
    {
      if (!FileUtils.copyResourceToFile(tempFile, resources, id)) {
        return null;
      }
      return Typeface.createFromFile(tempFile.getPath());
    }
    catch (RuntimeException e) {}finally
    {
      tempFile.delete();
    }
    return null;
  }
  
  /**
   * Corrects received in place using twoS check symbols. It computes syndromes, runs the Euclidean
   * algorithm for the error locator and evaluator, finds error locations from the locator's roots,
   * computes magnitudes by Forney's formula and XORs them in. It throws DecodeException when
   * errors can't be located, and value must be a GaloisField.
   */
  public final void decodeReedSolomon(int[] received, int twoS)
    throws DecodeException
  {
    int[] codeword = received;
    GaloisField field = (GaloisField)value;
    if (received.length == 0) {
      throw new IllegalArgumentException();
    }
    int length = received.length;
    // Leading zero coefficients are dropped for evaluation, e.g. [0,0,5,3] becomes [5,3] and [0,0]
    // becomes [0]; received stays unstripped, so later positions count from its full length.
    if ((length > 1) && (received[0] == 0))
    {
      int cwPos = 1;
      while ((cwPos < length) && (received[cwPos] == 0)) {
        cwPos++;
      }
      if (cwPos == length)
      {
        codeword = new int[] { 0 };
      }
      else
      {
        int[] ca = new int[length - cwPos];
        System.arraycopy(received, cwPos, ca, 0, ca.length);
        codeword = ca;
      }
    }
    int[] syndrome = new int[twoS];
    int noErrors = 1;
    for (int i = 0; i < twoS; i++)
    {
      // Syndrome i is the codeword evaluated at alpha^(generatorBase+i); coefficients run highest
      // degree first.
      int point = field.expTable[field.generatorBase + i];
      int eval;
      if (point == 0)
      {
        // At zero only the constant term, the last coefficient, survives.
        eval = codeword[codeword.length - 1];
      }
      else if (point == 1)
      {
        // At one every power equals 1, so the value is the XOR sum of all coefficients.
        eval = 0;
        for (int coefficient : codeword) {
          eval ^= coefficient;
        }
      }
      else
      {
        // Horner's rule, using field multiply and XOR as addition.
        eval = codeword[0];
        for (int j = 1; j < codeword.length; j++) {
          eval = field.multiply(point, eval) ^ codeword[j];
        }
      }
      // Stored in reverse so syndrome[0] is the highest-degree coefficient of the syndrome
      // polynomial.
      syndrome[(twoS - 1 - i)] = eval;
      if (eval != 0) {
        noErrors = 0;
      }
    }
    // All syndromes zero means a valid codeword, so received is left untouched.
    if (noErrors != 0) {
      return;
    }
    Polynomial knownSyndrome = new Polynomial(field, syndrome);
    field.getClass();
    if (twoS < 0) {
      throw new IllegalArgumentException();
    }
    // Builds x^twoS: in highest-first order, a single 1 followed by twoS zeros.
    int[] coefficients = new int[twoS + 1];
    coefficients[0] = 1;
    Polynomial dividend = new Polynomial(field, coefficients);
    // The Euclidean algorithm needs the higher-degree polynomial as the dividend, so the pair is
    // swapped when needed.
    if (dividend.getDegree() < knownSyndrome.getDegree())
    {
      Polynomial temp = dividend;
      dividend = knownSyndrome;
      knownSyndrome = temp;
    }
    Polynomial lastLocator = field.zero;
    Polynomial locator = field.one;
    // Stops once the remainder degree drops below twoS/2; e.g. twoS=4 loops while the degree is 2
    // or more. The locator follows the same recurrence as the remainders, starting from 0 and 1.
    while (knownSyndrome.getDegree() * 2 >= twoS)
    {
      // A zero remainder before that bound means no valid locator exists for these syndromes.
      if (knownSyndrome.isZero())
      {
        throw new DecodeException(StringDecoder.decode(unpack("")));
      }
      Polynomial q = field.zero;
      int leadInverse = knownSyndrome.getCoefficient(knownSyndrome.getDegree());
      leadInverse = field.inverse(leadInverse);
      // Long division: each pass cancels the dividend's leading term by subtracting
      // scale*x^degreeDiff times the divisor, and adds that monomial to the quotient q.
      while ((dividend.getDegree() >= knownSyndrome.getDegree()) && (!dividend.isZero()))
      {
        int degreeDiff = dividend.getDegree() - knownSyndrome.getDegree();
        int scale = field.multiply(dividend.getCoefficient(dividend.getDegree()), leadInverse);
        if (degreeDiff < 0) {
          throw new IllegalArgumentException();
        }
        Polynomial monomial;
        if (scale == 0)
        {
          monomial = field.zero;
        }
        else
        {
          // A highest-first array of length degreeDiff+1 with only its first entry set is scale
          // times x^degreeDiff.
          int[] array = new int[degreeDiff + 1];
          array[0] = scale;
          monomial = new Polynomial(field, array);
        }
        q = q.addOrSubtract(monomial);
        Polynomial scaled;
        if (degreeDiff < 0) {
          throw new IllegalArgumentException();
        }
        if (scale == 0)
        {
          scaled = knownSyndrome.field.zero;
        }
        else
        {
          // Multiplies the divisor by scale and shifts it up degreeDiff places by padding zeros at
          // the low end.
          int size = knownSyndrome.coefficients.length;
          int[] scaledCoefficients = new int[degreeDiff + size];
          for (int i = 0; i < size; i++) {
            scaledCoefficients[i] = knownSyndrome.field.multiply(knownSyndrome.coefficients[i], scale);
          }
          scaled = new Polynomial(knownSyndrome.field, scaledCoefficients);
        }
        dividend = dividend.addOrSubtract(scaled);
      }
      if (!q.field.equals(locator.field)) {
        throw new IllegalArgumentException(StringDecoder.decode(unpack("")));
      }
      Polynomial nextLocator;
      if ((q.isZero()) || (locator.isZero())) {
        nextLocator = q.field.zero;
      } else {
        // Schoolbook product of q and locator, with partial terms added by XOR.
        int[] qCoefficients = q.coefficients;
        int qLength = qCoefficients.length;
        int[] cCoefficients = locator.coefficients;
        int cLength = cCoefficients.length;
        int[] product = new int[qLength + cLength - 1];
        for (int i = 0; i < qLength; i++) {
          int qCoefficient = qCoefficients[i];
          for (int j = 0; j < cLength; j++) {
            product[i + j] ^= q.field.multiply(qCoefficient, cCoefficients[j]);
          }
        }
        nextLocator = new Polynomial(q.field, product);
      }
      // The new locator is q*locator plus the previous locator, the extended-Euclid update.
      nextLocator = nextLocator.addOrSubtract(lastLocator);
      // Division must leave a remainder of lower degree; then the roles rotate and the old divisor
      // becomes the dividend. Otherwise the state is inconsistent, and IllegalStateException
      // reports both polynomials.
      if (dividend.getDegree() < knownSyndrome.getDegree())
      {
        lastLocator = locator;
        locator = nextLocator;
        Polynomial temp = dividend;
        dividend = knownSyndrome;
        knownSyndrome = temp;
      }
      else
      {
        throw new IllegalStateException(StringDecoder.decode(unpack("")) + dividend + StringDecoder.decode(unpack("")) + knownSyndrome);
      }
    }
    // The locator is scaled so its constant term is 1; a zero constant term can't be normalized
    // and becomes a DecodeException.
    int sigmaTildeAtZero = locator.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw new DecodeException(StringDecoder.decode(unpack("")));
    }
    int inverse = field.inverse(sigmaTildeAtZero);
    Polynomial sigma = locator.multiply(inverse);
    Polynomial omega = knownSyndrome.multiply(inverse);
    // roots of the error locator give the error positions
    int numErrors = sigma.getDegree();
    int[] error;
    // With one error the locator is 1 + c*x, whose root's inverse is c itself, so no search is
    // needed.
    if (numErrors == 1)
    {
      error = new int[] { sigma.getCoefficient(1) };
    }
    else
    {
      error = new int[numErrors];
      int found = 0;
      // Tries each nonzero field element; each root's inverse is an error location. Finding fewer
      // roots than the locator degree means the errors can't be corrected.
      for (int i = 1; (i < field.size) && (found < numErrors); i++) {
        if (sigma.evaluateAt(i) == 0)
        {
          error[found] = field.inverse(i);
          found++;
        }
      }
      if (found != numErrors) {
        throw new DecodeException(StringDecoder.decode(unpack("")));
      }
    }
    int[] magnitudes = new int[error.length];
    for (int i = 0; i < magnitudes.length; i++)
    {
      // Forney: the magnitude is omega(X^-1) divided by the product, over the other errors, of (1
      // + Xj*X^-1).
      int xinverse = field.inverse(error[i]);
      int sigmaPrimeDenom = 1;
      for (int j = 0; j < magnitudes.length; j++) {
        if (i != j)
        {
          int term = field.multiply(error[j], xinverse);
          // Flipping the low bit adds 1 in a characteristic-2 field: 6 becomes 7 and 7 becomes 6.
          boolean needsFix = (term & 0x1) == 0;
          if (needsFix) {
            term |= 0x1;
          } else {
            term &= -2;
          }
          sigmaPrimeDenom = field.multiply(sigmaPrimeDenom, term);
        }
      }
      magnitudes[i] = field.multiply(omega.evaluateAt(xinverse), field.inverse(sigmaPrimeDenom));
      // A nonzero generator base adds an extra factor of X^-1.
      if (field.generatorBase != 0) {
        magnitudes[i] = field.multiply(magnitudes[i], xinverse);
      }
    }
    for (int i = 0; i < error.length; i++)
    {
      int location = error[i];
      if (location == 0)
      {
        field.getClass();
        throw new IllegalArgumentException();
      }
      // The log of the location is the power of x, counted back from the end of received; e.g.
      // length 10 and log 3 give index 6. A negative index means the location lies outside the
      // array.
      int position = received.length - 1 - field.logTable[location];
      if (position < 0) {
        throw new DecodeException(StringDecoder.decode(unpack("")));
      }
      // Subtracting the error is XOR in this field, which fixes the symbol in place.
      received[position] ^= magnitudes[i];
    }
  }
  
  /**
   * Selector kind 0 reads weight and italic from FontInfo entries.
   */
  public FontInfo findBestInfo(int style, FontInfo[] fonts)
  {
    return (FontInfo)pickBestCandidate(fonts, style, new androidx.fragment.app.TypedSelector(0));
  }
  
  /**
   * Picks the held object from kind: 8 gives a ConcurrentHashMap, 11 a clipboard helper by SDK
   * level, 18 a HashMap, 21 the shared Defaults instance, 22 and 25 null, 24 a writable database
   * and 26 a LinkedHashSet. Any other kind gets an ArrayDeque.
   */
  public TypedHolder(int kind)
  {
    this.kind = kind;
    switch (kind)
    {
    case 8:
      value = new ConcurrentHashMap<>();
      break;
    case 11:
    {
      int sdk = Build.VERSION.SDK_INT;
      // API 30 and up, then 29, then the base helper for older releases.
      value = sdk >= Build.VERSION_CODES.R ? new ClipboardApi30() : sdk >= Build.VERSION_CODES.Q ? new ClipboardApi29() : new ClipboardApi();
      break;
    }
    case 18:
      value = new HashMap<>();
      break;
    case 21:
      value = Defaults.instance;
      break;
    case 22:
      value = null;
      break;
    case 24:
      // getWritableDatabase runs during construction, so the database open happens on the calling
      // thread.
      value = new DatabaseOpenHelper(MainApplication.appContext).getWritableDatabase();
      break;
    case 25:
      value = null;
      break;
    case 26:
      value = new LinkedHashSet<>();
      break;
    default:
      value = new ArrayDeque<>();
      break;
    }
  }
  
  /**
   * Stores value as given with no type check; kind and the methods later called must match it.
   */
  public TypedHolder(int kind, Object value)
  {
    this.kind = kind;
    this.value = value;
  }
  
  /**
   * Uses InputContentApi25 on API 25 and up and the base class on earlier releases, both with the
   * same three arguments.
   */
  public TypedHolder(Uri contentUri, ClipDescription description, Uri linkUri)
  {
    this.kind = 13;
    this.value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? new InputContentApi25(contentUri, description, linkUri)
        : new androidx.activity.result.InputContentBase(contentUri, description, linkUri);
  }
  
  public TypedHolder(ContentInfo info)
  {
    this.kind = 10;
    // getClass() throws NullPointerException for a null info, so null is rejected before it is
    // stored.
    info.getClass();
    this.value = info;
  }
  
  public TypedHolder(TextView view)
  {
    this.kind = 17;
    if (view == null) {
      throw new NullPointerException(StringDecoder.decode(unpack("")));
    }
    this.value = new ViewTarget(view);
  }
  
  public TypedHolder(MenuTarget target)
  {
    this.kind = 7;
    this.value = target;
  }
  
  /**
   * A malformed string makes new URL throw MalformedURLException, which is an IOException.
   */
  public TypedHolder(String url) throws IOException
  {
    this(new URL(url));
  }
  
  /**
   * openConnection creates the connection object without connecting; connect() does that later.
   */
  public TypedHolder(URL url) throws IOException
  {
    this.kind = 23;
    this.value = url.openConnection();
  }
  
  public TypedHolder(ByteBuffer buffer)
  {
    this.kind = 16;
    this.value = buffer;
    // Big-endian order applies to every later getInt, e.g. bytes 00 00 01 02 read as 258.
    buffer.order(ByteOrder.BIG_ENDIAN);
  }
  
  public TypedHolder(BrowserActivity activity)
  {
    this(27, activity);
  }
  
  @Override
  public final void addRequestHeader(String name, String headerValue)
  {
    ((URLConnection)value).addRequestProperty(name, headerValue);
  }
  
  /**
   * Removes only messages posted with menu as their token, which is how openSubMenu posts them;
   * item is not used.
   */
  @Override
  public final void cancelCallbacks(MenuNode menu, MenuItem item)
  {
    ((MenuHost)value).handler.removeCallbacksAndMessages(menu);
  }
  
  @Override
  public void onFocus(int status)
  {
    
  }
  
  @Override
  public void onLeave(int status)
  {
    
  }
  
  @Override
  public final void onMenuUpdated()
  {
  }
  
  /**
   * Closing a submenu also closes its root menu with false; the close is then forwarded to the
   * MenuState's callback if one is set.
   */
  @Override
  public final void notifyMenuClosed(MenuNode menu, boolean flag)
  {
    if (menu instanceof SubMenuNode) {
      menu.getRootMenu().close(false);
    }
    MenuPresenter callback = ((MenuState)value).callback;
    if (callback != null) {
      callback.notifyMenuClosed(menu, flag);
    }
  }
  
  @Override
  public final boolean onOpenSubMenu(MenuNode menu)
  {
    // Returns false for the state's own menu; any other menu must be a SubMenuNode, and a null
    // item there throws from getClass().
    MenuState state = (MenuState)value;
    if (menu == state.menu) {
      return false;
    }
    ((SubMenuNode)menu).item.getClass();
    state.getClass();
    MenuPresenter callback = state.callback;
    return callback != null ? callback.onOpenSubMenu(menu) : false;
  }
  
  @Override
  public final void notifySubMenuSelected(MenuNode menu)
  {
    // Forwards only when the ActionMenuView has a callback set.
    MenuCallback callback = ((ActionMenuView)value).menuCallback;
    if (callback != null) {
      callback.notifySubMenuSelected(menu);
    }
  }
  
  @Override
  public final void openSubMenu(MenuNode menu, MenuOption option)
  {
    // Clears every pending callback first, then looks for the entry owning menu; an unknown menu
    // leaves nothing scheduled.
    MenuHost host = (MenuHost)value;
    Handler handler = host.handler;
    handler.removeCallbacksAndMessages(null);
    int size = host.items.size();
    int index = -1;
    for (int i = 0; i < size; i++) {
      if (menu == host.items.get(i).menu)
      {
        index = i;
        break;
      }
    }
    if (index == -1) {
      return;
    }
    // The entry after the match goes to DelayedShow, or null when the match is the last entry.
    index += 1;
    MenuEntry next;
    if (index < host.items.size()) {
      next = host.items.get(index);
    } else {
      next = null;
    }
    DelayedShow task = new DelayedShow(this, next, option, menu);
    // Runs 200 ms from now on the uptime clock, tagged with menu so cancelCallbacks can drop it.
    long uptime = SystemClock.uptimeMillis() + 200L;
    host.handler.postAtTime(task, menu, uptime);
  }
  
  /**
   * Runs one parameterized query bound to id and turns each row into an ItemRecord, reading four
   * columns by name. The cursor is closed in finally even if a read throws, and no rows gives an
   * empty list.
   */
  @Override
  public final ArrayList debugQueryAll(int id)
  {
    ArrayList<ItemRecord> returnList = new ArrayList<>();
    Cursor cur = null;
    try
    {
      SQLiteDatabase dba = (SQLiteDatabase)value;
      String query = StringDecoder.decode(unpack(""));
      Object[] key = new Object[2];
      key[0] = StringDecoder.decode(unpack(""));
      key[1] = "";
      final String idString = Integer.toString(id);
      String[] selectionArgs = { idString };
      // The id is bound through selectionArgs, not formatted into the SQL text.
      cur = dba.rawQuery(QueryBuilder.format(query, key), selectionArgs);
      for (;;)
      {
        if (!cur.moveToNext()) {
          break;
        }
        ItemRecord record = new ItemRecord();
        // id comes from the argument, not from the row.
        record.id = id;
        int column = cur.getColumnIndex(StringDecoder.decode(unpack("")));
        record.index = cur.getInt(column);
        column = cur.getColumnIndex(StringDecoder.decode(unpack("")));
        record.startOffset = cur.getLong(column);
        column = cur.getColumnIndex(StringDecoder.decode(unpack("")));
        record.currentOffset = cur.getLong(column);
        column = cur.getColumnIndex(StringDecoder.decode(unpack("")));
        record.endOffset = cur.getLong(column);
        returnList.add(record);
      }
    }
    finally
    {
      if (cur != null) {
        cur.close();
      }
    }
    return returnList;
  }
  
  /**
   * Appends id directly to the statement text and runs it.
   */
  @Override
  public final void executeSql(int id)
  {
    ((SQLiteDatabase)value).execSQL(StringDecoder.decode(unpack("")) + id);
  }
  
  /**
   * True when at least one row matched id and was deleted.
   */
  @Override
  public final boolean remove(int id)
  {
    SQLiteDatabase db = (SQLiteDatabase)value;
    final String[] args = { String.valueOf(id) };
    String table = StringDecoder.decode(unpack(""));
    return db.delete(table, StringDecoder.decode(unpack("")), args) != 0;
  }
  
  /**
   * Sets a status column to byte 254 and stores amount, through updateById.
   */
  @Override
  public final void updateLongField(int id, long amount)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), Byte.valueOf((byte)254));
    values.put(StringDecoder.decode(unpack("")), Long.valueOf(amount));
    updateById(id, values);
  }
  
  /**
   * Upserts by id: a null record is only logged, and otherwise queryById decides between update
   * and insert.
   */
  @Override
  public final void saveRow(HistoryRecord rec)
  {
    if (rec == null)
    {
      Object[] varargs = new Object[0];
      LogHelper.log(this, StringDecoder.decode(unpack("")), varargs);
      return;
    }
    HistoryRecord existing = queryById(rec.id);
    final String table = StringDecoder.decode(unpack(""));
    if (existing != null)
    {
      ContentValues values = rec.toContentValues();
      String[] args = { String.valueOf(rec.id) };
      ((SQLiteDatabase)value).update(table, values, StringDecoder.decode(unpack("")), args);
    }
    else
    {
      ((SQLiteDatabase)value).insert(table, null, rec.toContentValues());
    }
  }
  
  /**
   * Inserts the record's ContentValues; insert returns -1 rather than throwing on failure, and
   * that result is ignored.
   */
  @Override
  public final void insertRecord(ItemRecord record)
  {
    SQLiteDatabase sqlDb = (SQLiteDatabase)value;
    ContentValues values = record.toContentValues();
    sqlDb.insert(StringDecoder.decode(unpack("")), null, values);
  }
  
  /**
   * Updates amount on rows matching both id and index, bound in that order.
   */
  @Override
  public final void updateByTwoIds(int id, int index, long amount)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), Long.valueOf(amount));
    SQLiteDatabase db = (SQLiteDatabase)value;
    String[] args = { Integer.toString(id), Integer.toString(index) };
    final String table = StringDecoder.decode(unpack(""));
    db.update(table, values, StringDecoder.decode(unpack("")), args);
  }
  
  /**
   * Writes both longs, the text and count for id in a single update.
   */
  @Override
  public final void insertTiming(int id, String text, long first, long second, int count)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), Long.valueOf(first));
    values.put(StringDecoder.decode(unpack("")), Long.valueOf(second));
    values.put(StringDecoder.decode(unpack("")), text);
    values.put(StringDecoder.decode(unpack("")), Integer.valueOf(count));
    updateById(id, values);
  }
  
  /**
   * Only url is used; it goes into an ActionTask with code 8 run by the shared dispatcher.
   */
  @Override
  public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
  {
    TaskDispatcher.getInstance().execute(new ActionTask(this, 8, url));
  }
  
  /**
   * The lock is this holder rather than the set, so any code adding to the same set has to lock
   * this holder for the two to exclude each other.
   */
  public final void removeListener(ChangeListener listener)
  {
    synchronized (this)
    {
      ((Set)value).remove(listener);
    }
  }
  
  @Override
  public final void connect() throws IOException
  {
    ((URLConnection)value).connect();
  }
  
  /**
   * value must be non-null; the new holder opens its own connection for url, separate from this
   * one.
   */
  @Override
  public final Connection createConnection(String url) throws IOException
  {
    Objects.requireNonNull(value);
    return new TypedHolder(url);
  }
  
  @Override
  public final InputStream openInputStream()throws IOException
  {
    return ((URLConnection)value).getInputStream();
  }
  
  @Override
  public final int getResponseCode()throws IOException
  {
    URLConnection conn = (URLConnection)value;
    // Non-HTTP connections report 0.
    return (conn instanceof HttpURLConnection) ? ((HttpURLConnection)conn).getResponseCode() : 0;
  }
  
  /**
   * Sets the method only on HTTP connections and reports whether it did; an invalid method name
   * throws ProtocolException.
   */
  @Override
  public final boolean applyRequestMethod()throws ProtocolException
  {
    URLConnection target = (URLConnection)value;
    if ((target instanceof HttpURLConnection))
    {
      HttpURLConnection connection = (HttpURLConnection)target;
      connection.setRequestMethod(StringDecoder.decode(unpack("")));
      return true;
    }
    return false;
  }
  
  @Override
  public final Map getRequestHeaders()
  {
    return ((URLConnection)value).getRequestProperties();
  }
  
  @Override
  public final Map getResponseHeaders()
  {
    return ((URLConnection)value).getHeaderFields();
  }
  
  @Override
  public final String getHeader(final String key)
  {
    return ((URLConnection)value).getHeaderField(key);
  }
  
  /**
   * getInputStream may open the connection if it isn't open yet; any IOException is ignored.
   */
  @Override
  public final void closeStream()
  {
    try
    {
      ((URLConnection)value).getInputStream().close();
    }
    catch (IOException localIOException) {}
  }
  
  /**
   * Stores the exception's toString and status byte 5 for id.
   */
  @Override
  public final void recordFailure(int id, Exception e)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), e.toString());
    values.put(StringDecoder.decode(unpack("")), Byte.valueOf((byte)5));
    updateById(id, values);
  }
  
  /**
   * duration and wireCount each return a slot with a fixed tag, 18 or 19, and no value.
   */
  public static HolderSlot duration()
  {
    return new HolderSlot(18, null);
  }
  
  public static HolderSlot wireCount()
  {
    return new HolderSlot(19, null);
  }
  
  /**
   * Shared by the status writers: updates every row whose id matches. Zero matches change nothing
   * and go unreported.
   */
  public final void updateById(int id, final ContentValues values)
  {
    SQLiteDatabase db = (SQLiteDatabase)value;
    final String[] args = { String.valueOf(id) };
    String table = StringDecoder.decode(unpack(""));
    db.update(table, values, StringDecoder.decode(unpack("")), args);
  }
  
  // Scores each candidate by distance from the requested weight and italic flag
  public static Object pickBestCandidate(Object[] candidates, int style, androidx.fragment.app.TypedSelector selector)
  {
    // Bold maps to weight 700 and anything else to 400; italic is a separate bit.
    int targetWeight = (style & Typeface.BOLD) == 0 ? FontStyle.FONT_WEIGHT_NORMAL : FontStyle.FONT_WEIGHT_BOLD;
    boolean targetItalic = (style & Typeface.ITALIC) != 0;
    Object bestMatch = null;
    int minScore = Integer.MAX_VALUE;
    int length = candidates.length;
    int score;
      for (int i = 0; i < length; i++)
      {
        Object candidate = candidates[i];
          switch (selector.kind)
          {
            case 0: 
              score = ((FontInfo)candidate).weight;
              break;
            default: 
              score = ((FontFile)candidate).weight;
              break;
          }
        // Weight distance counts double and an italic mismatch adds 1, so weight dominates. For
        // bold upright, a 400 upright face scores 600, while a 700 italic face scores 1 and wins.
        int weightScore = Math.abs(score - targetWeight) * 2;
          boolean italic;
          switch (selector.kind)
          {
            case 0: 
              italic = ((FontInfo)candidate).italic;
              break;
            default: 
              italic = ((FontFile)candidate).italic;
              break;
          }
          score = weightScore + (italic == targetItalic ? 0 : 1);
        // The strict comparison keeps the earliest candidate on ties, and an empty array returns
        // null.
        if ((bestMatch == null) || (minScore > score))
        {
          bestMatch = candidate;
          minScore = score;
        }
      }
      return bestMatch;
  }
  
  public final long readUnsignedInt()
  {
    // Reads four bytes and masks to 32 bits, so 0xFFFFFFFF gives 4294967295 instead of -1.
    return ((ByteBuffer)value).getInt() & 0xFFFFFFFFL;
  }
  
  /**
   * Advances the position; Buffer.position throws IllegalArgumentException if the result passes
   * the limit or goes negative.
   */
  public final void skip(int count)
  {
    ByteBuffer buffer = (ByteBuffer)value;
    ((Buffer)buffer).position(buffer.position() + count);
  }
  
  /**
   * Builds a HistoryRecord from the cursor's current row by column name, so the caller must have
   * moved the cursor onto a row.
   */
  public static HistoryRecord readRecord(Cursor cursor)
  {
    HistoryRecord record = new HistoryRecord();
    int idx = cursor.getColumnIndex("");
    record.id = cursor.getInt(idx);
    idx = cursor.getColumnIndex("url");
    record.url = cursor.getString(idx);
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    String path = cursor.getString(idx);
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    // Stored as a short, and only 1 counts as true.
    boolean flag=cursor.getShort(idx) == 1;
    record.path = path;
    record.isDirectory = flag;
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    short plain=cursor.getShort(idx);
    // The status is narrowed to a byte.
    record.setStatus((byte)plain);
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    record.setCurrentBytes(cursor.getLong(idx));
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    record.setTotalBytes(cursor.getLong(idx));
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    record.errorMessage = cursor.getString(idx);
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    record.etag = cursor.getString(idx);
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    record.fileName = cursor.getString(idx);
    idx = cursor.getColumnIndex(StringDecoder.decode(unpack("")));
    record.connectionCount = cursor.getInt(idx);
    return record;
  }
  
  /**
   * Drops the boolean result of remove.
   */
  @Override
  public final void removeById(int id)
  {
    remove(id);
  }
  
  /**
   * Returns the first matching row only, or null when none matches; the cursor is closed in
   * finally.
   */
  @Override
  public final HistoryRecord queryById(int id)
  {
    Cursor cur = null;
    try
    {
      SQLiteDatabase db = (SQLiteDatabase)value;
      String query = StringDecoder.decode(unpack(""));
      Object[] inner = new Object[2];
      inner[0] = StringDecoder.decode(unpack(""));
      inner[1] = "";
      final String[] args = new String[1];
      args[0] = Integer.toString(id);
      cur = db.rawQuery(QueryBuilder.format(query, inner), args);
      if (cur.moveToNext()) {
        return readRecord(cur);
      }
      return null;
    }
    finally
    {
      if (cur != null) {
        cur.close();
      }
    }
  }
  
  /**
   * Like updateLongField but with status byte 3.
   */
  @Override
  public final void updateWithType3(int id, long amount)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), Byte.valueOf((byte)3));
    values.put(StringDecoder.decode(unpack("")), Long.valueOf(amount));
    updateById(id, values);
  }
  
  /**
   * Writes status byte 2 with duration, host and file in one update.
   */
  @Override
  public final void saveStatus(int id, long duration, String host, String file)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), Byte.valueOf((byte) 2));
    values.put(StringDecoder.decode(unpack("")),
        Long.valueOf(duration));
    values.put(StringDecoder.decode(unpack("")), host);
    values.put(StringDecoder.decode(unpack("")), file);
    updateById(id, values);
  }
  
  /**
   * Updates a single int column for id directly, with its own table and where-clause lookups
   * instead of updateById.
   */
  @Override
  public final void updateIntField(int id, int number)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), Integer.valueOf(number));
    
    SQLiteDatabase dba = (SQLiteDatabase)value;
    String[] whereArgs = { Integer.toString(id) };
    final String table = StringDecoder.decode(unpack(""));
    dba.update(table, values,
        StringDecoder.decode(unpack("")), whereArgs);
  }
  
  /**
   * getClipData, getFlags, getContentInfo and getSource all read the held ContentInfo and need a
   * holder built from one.
   */
  @Override
  public final ClipData getClipData()
  {
    return ((ContentInfo)value).getClip();
  }
  
  @Override
  public final int getFlags()
  {
    return ((ContentInfo)value).getFlags();
  }
  
  @Override
  public final ContentInfo getContentInfo()
  {
    return (ContentInfo)value;
  }
  
  @Override
  public final void onBack(int status)
  {
    
  }
  
  @Override
  public final void onRelease(int status)
  {
    
  }
  
  /**
   * Writes the error text, status byte -1 and amount for id.
   */
  @Override
  public final void updateError(int id, long amount, Exception error)
  {
    ContentValues values = new ContentValues();
    values.put(StringDecoder.decode(unpack("")), error.toString());
    values.put(StringDecoder.decode(unpack("")), Byte.valueOf((byte)-1));
    values.put(StringDecoder.decode(unpack("")), Long.valueOf(amount));
    updateById(id, values);
  }
  
  @Override
  public final int getSource()
  {
    return ((ContentInfo)value).getSource();
  }
  
  /**
   * Passes this holder with two nulls to the helper.
   */
  @Override
  public final MenuHelper createMenuHelper()
  {
    return new MenuHelperImpl(this, null, null);
  }
  
  @Override
  public final String toString()
  {
    // Only kind 10 gets a custom form, which wraps the held ContentInfo's string.
    switch (kind)
    {
    default: 
      return super.toString();
    case 10: 
      return StringDecoder.decode(unpack("")) + value + "";
    }
  }
  
  /**
   * Returns false when no click listener is set or the provider collection is empty.
   */
  @Override
  public final boolean dispatchMenuItem(MenuNode menu, MenuItem parent)
  {
    MenuModel listener = ((ActionMenuView)value).itemClickListener;
    if (listener != null)
    {
      Iterator iterator = ((ActionMenuBridge)listener).owner.menuHost.providers.iterator();
      if (iterator.hasNext()) {
        Objects.requireNonNull(iterator.next());
        throw null;
      }
    }
    return false;
  }
  
  /**
   * Deletes every row from two tables in sequence; a null where clause matches all rows.
   */
  @Override
  public final void clear()
  {
    SQLiteDatabase db = (SQLiteDatabase)value;
    
    db.delete(StringDecoder.decode(unpack("")), null, null);
    final String table = StringDecoder.decode(unpack(""));
    db.delete(table, null, null);
  }
}
