/*
 * Shows the user's favorite verses in a list, filled by a CursorLoader that queries the favorites
 * URI, and styles each row by its color mark, commentary and note. A long press, or a row's menu
 * button, opens a context menu for favoriting, marking, notes, copying and sharing. Choosing to
 * mark an unmarked verse saves that verse's details to SharedPreferences and opens a bottom sheet.
 * The sheet's buttons go to lrpecvLerreu, which reads those details back because a click handler
 * receives only the clicked View. After each change, loader 112 is restarted so the rows match the
 * database again; notesChanged tells onDestroy to sync notes.
 */
package bible.darby.francais.shamgarclasse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.ListState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.R;
import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.core.BooksContract;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseAdapter;
import notes.NotesManager;

/**
 * prefs, appHelper, dbHelper, context and analytics are used here but never declared, so they are
 * inherited from BaseActivity. The activity is its own loader callback for loader 112.
 */
public class NaquireLimpie extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private ListView listView;
	private VerseAdapter verseAdapter;
	/**
	 * Reassigned to the adapter's current cursor in getView and in onContextItemSelected, and
	 * closed in onDestroy.
	 */
	private Cursor cursor;
	/**
	 * Set to this in onCreate; used for LoaderManager lookups and, while it is still null, keeps
	 * the bottom sheet from showing.
	 */
	private AppCompatActivity activity;
	private RelativeLayout loadingLayout;
	private TextView titleView;
	/**
	 * Color of an unmarked row. It is the default prior color in lrpecvLerreu, and
	 * onCreateContextMenu compares a row's background with it to pick the mark item's title.
	 */
	private int backgroundColor;
	/**
	 * Read from the "Ver" extra. 0, which is also the value when the extra is missing, means no
	 * initial scroll.
	 */
	private int scrollVerse;
	/**
	 * Becomes the digits after "1." in the font scale built in onResume.
	 */
	private int fontSize = 0;
	/**
	 * Non-null only while a sheet is open; every close path dismisses it, cancels it and sets it
	 * back to null.
	 */
	private BottomSheetDialog bottomSheet;
	private ViewGroup contentView;
	/**
	 * Set once a note editor is opened from this screen, so onDestroy knows to sync notes.
	 */
	private boolean notesChanged;
	/**
	 * Holder of the last row bound in getView; cleared in onDestroy.
	 */
	private VerseAdapter.ViewHolder viewHolder;

	/**
	 * Saves everything lrpecvLerreu needs under fixed preference keys, then opens the color sheet
	 * on the UI thread. The keys written here must match the keys read there, or the sheet acts on
	 * default values.
	 */
	public void rememberVerseAndShowSheet(final String id_verse,final int position,final int color,final String numero,final String texto,final String libro, final int capitulo, final int libro_id){
		runOnUiThread(new Runnable() {
			public void run() {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("ver_id_color", id_verse);
				edit.putInt("ver_position_color", position);
				edit.putInt("ver_prior_color", color);
				edit.putInt("ver_capitulo", capitulo);
				edit.putInt("ver_id_libro", libro_id);
				edit.putString("nquelquuCgqtrber", numero);
				edit.putString("ver_text", texto);
				edit.putString("ver_nombre_libro", libro);
				// apply writes to the in-memory preferences at once, so a button tapped on the
				// sheet later reads these values even if the disk write is still pending.
				edit.apply();
				int layout = R.layout.herite_estce;
				// Devices on API 21 or higher get a different sheet layout; older ones keep the
				// first.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					layout = R.layout.reserv_betail;
				}
				View bottomSheetView = getLayoutInflater().inflate(layout, null);
				bottomSheet = new BottomSheetDialog(NaquireLimpie.this);
				bottomSheet.setContentView(bottomSheetView);

				// A dialog shown for a finishing activity would have no valid window, so the sheet
				// is built but not shown in that case.
				if (activity != null && !activity.isFinishing()) {
					bottomSheet.show();
				}
			}
		});
	}

	/**
	 * Parallel to viewIds: column i is bound to view i, so "texto" fills klappelaDaucune, "numero"
	 * fills nquelquuCgqtr and "capitulo" fills gportaiNombr. Both arrays go to the VerseAdapter
	 * constructor.
	 */
	String[] columnNames = {
			"texto",
			"numero",
			"capitulo",
	};
	//Corresponding View id's
	int[] viewIds = {
			R.id.klappelaDaucune,
			R.id.nquelquuCgqtr,
			R.id.gportaiNombr
	};

	/**
	 * Ignores id and args, so every restart of loader 112 runs the same favorites query. Null
	 * projection, selection and sort order return all columns, including the "mark" and "libro"
	 * columns that getView and onContextItemSelected read.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = BooksContract.getInstance().favoritesUri;
		return new CursorLoader(context, uri, null, null, null, null);
	}

	// Click handler for the buttons of the verse bottom sheet
	public void lrpecvLerreu(View v){
		// Closes the sheet before acting, so the row animation and message below are not hidden
		// behind it.
		if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// If no sheet was ever opened, the defaults apply: verse id "1", position 0, chapter 0,
		// book 0 and backgroundColor as the prior color.
		String id_verse = prefs.getString("ver_id_color", "1");
		String numero = prefs.getString("nquelquuCgqtrber", "1");
		String texto = prefs.getString("ver_text", "");
		String libro = prefs.getString("ver_nombre_libro","");
		int position = prefs.getInt("ver_position_color", 0);
		int color = prefs.getInt("ver_prior_color", backgroundColor);
		int capitulo = prefs.getInt("ver_capitulo", 0);
		int libro_id = prefs.getInt("ver_id_libro", 0);
		View row = appHelper.getViewByPosition(position, listView);
		// Built before the button is identified, so it exists for every button even though only
		// the share branch uses it.
		String textToShareOtherApps = appHelper.getShareText(context, "Other", libro, String.valueOf(capitulo), numero, texto);

		// The ten color branches share one pattern. If toggleMark with that color's id returns
		// true, the row animates from its prior color to the new color and a message is shown. If
		// it returns false, the row animates from the new color back to the prior one. Example: a
		// white row, tap gray, true gives white to gray; a second tap that returns false gives
		// gray to white.
		if (v.getId() == R.id.gray) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("vavonsNehemi"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "vavonsNehemi"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "vavonsNehemi"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.blue) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("ugardesProche"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "ugardesProche"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "ugardesProche"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.pink) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("ssoientBethani"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "ssoientBethani"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "ssoientBethani"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.skyblue) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("erecevoZobxs"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "erecevoZobxs"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "erecevoZobxs"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.marineblue) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("omoquaiBatta"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "omoquaiBatta"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "omoquaiBatta"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.yellow) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("iabrahPropre"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "iabrahPropre"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "iabrahPropre"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.orange) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("zotyirAuron"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "zotyirAuron"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "zotyirAuron"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.violet) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("uquausParaly"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "uquausParaly"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "uquausParaly"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.green) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("ypartisCampagn"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "ypartisCampagn"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "ypartisCampagn"), color, 300, 0);
			}
		}
		else if (v.getId() == R.id.brown) {
			if(dbHelper.toggleMark(id_verse, appHelper.getColorId("dbarbaHeureux"))) {
				appHelper.animateBackground(context, row, color, appHelper.getColorByName(context, "dbarbaHeureux"), 300, 0);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
			}
			else {
				appHelper.animateBackground(context, row, appHelper.getColorByName(context, "dbarbaHeureux"), color, 300, 0);
			}
		}
		else if(v.getId() == R.id.qpreteMourr) {
			if(analytics != null){
				analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			}
			// toggleBis's result picks which of the two favorite messages is shown.
			if(dbHelper.toggleBis(id_verse)) {
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.zgardonSommets)), "SHORT", 1);
			}
			else {
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.xustensiBerekia)), "SHORT", 1);
			}
		}
		else if(v.getId() == R.id.jzctkpLamert) {
			if(analytics != null){
				analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
			}
			// id_verse must be numeric; any other stored value makes parseInt throw. Setting
			// notesChanged makes onDestroy refresh NotesManager.
			NotesManager.instance.openNoteEditor(context, Integer.parseInt(id_verse), 1);
			notesChanged = true;
		}
		else if(v.getId() == R.id.tdelleTombera) {
			if(analytics != null){
				analytics.logEvent(context, "Chapter", "Menu", "Copy");
			}
			// Copies only the plain verse text. The context menu's copy item copies the formatted
			// share text instead.
			ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
			ClipData clip;
			if(clipboard != null) {
				clip = ClipData.newPlainText(getResources().getText(R.string.app_name), texto);
				clipboard.setPrimaryClip(clip);
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
			}
		}
		else if(v.getId() == R.id.tdeauPilier) {
			if(analytics != null){
				analytics.logEvent(context, "Chapter", "Menu", "Share");
			}
			// Opens a chooser for any app that accepts plain text, sending the formatted verse
			// with a fixed subject.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nhypocriDhammed));
			sendIntent.putExtra(Intent.EXTRA_TEXT, textToShareOtherApps);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.isetaiXwztr)));
		}
		else if(v.getId() == R.id.nbelieVenait){
			if(analytics != null){
				analytics.logEvent(context, "Chapter", "Menu", "Share as img");
			}
			// The book's chapter count is fetched here because shareAsImage needs it along with
			// the verse fields.
			int chapterCount = dbHelper.getChapterCount(libro_id);
			appHelper.shareAsImage(context, "Verse", chapterCount, texto, libro, numero, capitulo, libro_id, appHelper.getShareImageOptions(context));
		}
		// Every button path, including sharing, ends by restarting loader 112, so marks and
		// favorites show up in the list at once.
		v.setSelected(true);
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Works on text read from the pressed row's ViewHolder, so the verse number, chapter and book
	 * are the values currently on screen. Only mark and share-as-image also read columns from the
	 * cursor.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String numero;
		String capstring;
		String texto;
		String libro;
		String comment;
		String note;
		String textToShareFacebook;
		String textToShareOtherApps;
		String textToShareWhatsApp;
		// info.position counts the header view added in onCreate, so list position 1 is cursor row
		// 0. That is why the cursor is moved to position-1.
		int position = info.position;
		cursor = verseAdapter.getCursor();
		cursor.moveToPosition(position-1);
		// With no rows the item is not handled here and falls through to the superclass.
		if(cursor.getCount() != 0) {
			if (cursor == null) {
				return super.onContextItemSelected(item);
			}
			LinearLayout layout = (LinearLayout) info.targetView;
			VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) layout.getTag();
			TextView numero_final = holder.verseNumber;
			TextView texto_final = holder.verseText;
			TextView comentario = holder.referencesText;
			TextView nota = holder.noteText;
			TextView capitulo_final = holder.chapterNumber;
			TextView nombre_final = holder.bookName;

			// The adapter's item id for the row serves as the verse id for toggling, marking and
			// notes.
			String id_verse = String.valueOf(info.id);
			numero = String.valueOf(numero_final.getText());
			// getView shows the chapter as "3:", so the colon is stripped to get "3" before it is
			// used in share text or parsed.
			capstring = String.valueOf(capitulo_final.getText()).replace(":", "");
			texto = String.valueOf(texto_final.getText());
			libro = String.valueOf(nombre_final.getText());
			comment = String.valueOf(comentario.getText());
			note = String.valueOf(nota.getText());
			// One share text is built per target ("FB", "WA", "Other"), since the branches below
			// each format differently.
			textToShareFacebook = appHelper.getShareText(context, "FB", libro, capstring, numero, texto);
			textToShareOtherApps = appHelper.getShareText(context, "Other", libro, capstring, numero, texto);
			textToShareWhatsApp = appHelper.getShareText(context, "WA", libro, capstring, numero, texto);

			if (item.getItemId() == R.id.fav) {
				if (dbHelper.toggleBis(id_verse)) {
					appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.zgardonSommets)), "SHORT", 1);
				} else {
					appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.xustensiBerekia)), "SHORT", 1);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			} else if (item.getItemId() == R.id.share) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nhypocriDhammed));
				sendIntent.putExtra(Intent.EXTRA_TEXT, textToShareOtherApps);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.isetaiXwztr)));
				return true;
			} else if (item.getItemId() == R.id.whats) {
				// Nothing is sent unless the helper reports the app installed. A missing handler
				// is silently ignored, and the item counts as handled either way.
				if(appHelper.isWhatsAppInstalled(context)) {
					try {
						if(analytics != null){
							analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
						}
						Intent waIntent = new Intent();
						waIntent.setAction(Intent.ACTION_SEND);
						waIntent.setPackage("com.whatsapp");
						waIntent.putExtra(Intent.EXTRA_TEXT, textToShareWhatsApp);
						waIntent.setType("text/plain");
						startActivity(waIntent);
					} catch (android.content.ActivityNotFoundException ex) {

					}
				}
				return true;
			} else if (item.getItemId() == R.id.face) {
				if(analytics != null){
					analytics.logEvent(context, "Chapter", "Menu", "Facebook");
				}
				// Facebook share with the verse as the quote and a store page URL built from this
				// package name with referrer parameters.
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setQuote(textToShareFacebook)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();

				new ShareDialog(this).show(linkContent);
				return true;

			} else if (item.getItemId() == R.id.note) {
				// Same note flow as the bottom sheet: id_verse must parse as an int, and
				// notesChanged makes onDestroy sync notes.
				NotesManager.instance.openNoteEditor(context, Integer.parseInt(id_verse), 1);
				notesChanged = true;
				return true;
			} else if (item.getItemId() == R.id.copy) {
				ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip;
				if (clipboard != null) {
					// Copies the full share text, reference included, not just the verse text.
					clip = ClipData.newPlainText(getResources().getText(R.string.app_name), textToShareOtherApps);
					clipboard.setPrimaryClip(clip);
					appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
				}
				return true;
			} else if (item.getItemId() == R.id.copycom) {
				// An empty comment copies nothing, but the item still counts as handled.
				if (comment.equals("")) {

				} else {
					ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
					ClipData clip;
					if (clipboard != null) {
						clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
						clipboard.setPrimaryClip(clip);
						appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
					}
				}
				return true;
			} else if (item.getItemId() == 7777) {
				ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip;
				if (clipboard != null) {
					clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
					clipboard.setPrimaryClip(clip);
					appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
				}
				return true;
			} else if (item.getItemId() == R.id.mark) {
				// getView always sets the row background with setBackgroundColor, which gives a
				// ColorDrawable, so the cast holds for bound rows.
				ColorDrawable backGroundDrawable = (ColorDrawable) layout.getBackground();
				int color = backGroundDrawable.getColor();
				String tag = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				int libro_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				// A mark of "0" means unmarked, so the color sheet opens. Any other value clears
				// the mark with id 0 and fades the row back to backgroundColor.
				if(tag.equals("0")) {
					// Passes the displayed verse text and the parsed chapter. lrpecvLerreu uses
					// them later for copy and sharing.
					rememberVerseAndShowSheet(id_verse, position, color, numero, texto_final.getText().toString(), libro, Integer.parseInt(capstring), libro_id);
				}
				else{
					dbHelper.toggleMark(id_verse, 0);
					appHelper.animateBackground(context, layout, color, backgroundColor, 300,0);
					appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.rkadesDegyp)), "SHORT", 3);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			} else if(item.getItemId() == R.id.share_as_img) {
				if(analytics != null){
					analytics.logEvent(context, "Chapter", "Menu", "Share with img");
				}
				// The "libro" column holds the book id as text; parseInt turns it into the id that
				// getChapterCount expects.
				int libro_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				int chapterCount = dbHelper.getChapterCount(libro_id);
				appHelper.shareAsImage(context, "Verse", chapterCount, texto, libro, numero, Integer.parseInt(capstring), libro_id, appHelper.getShareImageOptions(context));
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The steps run in order: action bar title, font and text-key settings, starting loader 112,
	 * the loading overlay, the header, the adapter, then the initial scroll. The adapter starts
	 * with no cursor, and onLoadFinished hands it the query result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trone_taimen);
		// Static shared state reset for this screen; other screens read ListState as well.
		ListState.screenState = 0;
		activity = this;
		appHelper.setupWindow(context, getWindow());
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(NaquireLimpie.this);
			View view = inflater.inflate(R.layout.contin_verges, null);

			titleView = view.findViewById(R.id.unouveaZhxsb);

			bar.setCustomView(view);
			bar.setDisplayShowCustomEnabled(true);
		}
		if(analytics != null){
			analytics.logScreen(this, "Favorites");
		}
		// titleView is set only inside the action bar block above.
		titleView.setText(getResources().getString(R.string.kpayetilRampe));

		// Default font size comes from a string resource parsed as an int; a non-numeric value
		// would throw here.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));
		// Key that getView passes to appHelper.decode for every verse text.
		ListState.textKey = prefs.getString("mdelisFerai", "DEFAULT");
		//Loader
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		backgroundColor = getResources().getColor(R.color.zmatsoEscla);

		contentView = findViewById(android.R.id.content);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scrollVerse = bundle.getInt("Ver");
		}
		listView = findViewById(R.id.msetantVivras);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Overlay holding a large spinner over the content until onLoadFinished hides it. The same
		// spinner is also the list's empty view.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.zmatsoEscla));
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		listView.setEmptyView(progressBar);
		// 100 by 100 pixels, centered in the overlay.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, params);
		contentView.addView(loadingLayout);

		TextView title = new TextView(NaquireLimpie.this);
		title.setText(getResources().getString(R.string.kpayetilRampe));
		title.setTextSize(34);
		title.setTextColor(getResources().getColor(R.color.zvwzqjVisiter));
		title.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
		title.setGravity(Gravity.START);

		// A fresh TextView has no layout params, so the else branch runs. ListView headers need
		// AbsListView.LayoutParams.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)title.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		title.setLayoutParams(layoutParams);

		// A non-selectable header at position 0. It shifts every verse row by one, which the
		// position-1 in onContextItemSelected and the setSelection below account for.
		listView.addHeaderView(title, null, false);

		//instantiate adapter
		verseAdapter = new VerseAdapter(this, R.layout.pierre_maledic, null, columnNames, viewIds, 0, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reading "mark" and "libro" below relies on the cursor sitting on this row once
				// super.getView has bound it.
				cursor = getCursor();
				View v = super.getView(position, convertView, parent);

				viewHolder = (VerseAdapter.ViewHolder)v.getTag();

				//Views are taken from viewholder pattern
				final TextView verseText = viewHolder.verseText;
				TextView verseNumber = viewHolder.verseNumber;
				TextView chapterNumber = viewHolder.chapterNumber;
				TextView bookName = viewHolder.bookName;
				TextView referencesText = viewHolder.referencesText;
				TextView noteText = viewHolder.noteText;
				ImageView menuButton = viewHolder.menuButton;
				ImageView shareButton = viewHolder.shareButton;

				int book, book_number;
				String book_name;
				// Verse and chapter numbers come back from the views super.getView filled, and
				// must be plain integers or parseInt throws.
				String numero = String.valueOf(verseNumber.getText());
				String capstring = String.valueOf(chapterNumber.getText());
				int capitulo = Integer.parseInt(capstring);
				int numero_int = Integer.parseInt(numero);
				// Stored verse text is decoded with ListState.textKey, then shown as HTML.
				String texto = appHelper.decode(String.valueOf(verseText.getText()), ListState.textKey);
				String tag = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

				book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				book_number = dbHelper.getBookNumber(book);
				book_name = dbHelper.getBookNameById(book);

				verseText.setText(Html.fromHtml(texto));
				bookName.setText(book_name);
				// The trailing colon added here is what onContextItemSelected strips back off.
				chapterNumber.setText(String.format("%s:", capstring));

				// Any mark other than "0" is an index that maps to a color name. In night mode,
				// marked rows also get different icon and text colors.
				if (!tag.equals("0")) {
					v.setBackgroundColor(appHelper.getColorByName(context, appHelper.getColorNameByIndex(Integer.parseInt(tag))));
					if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
						shareButton.setColorFilter(context.getResources().getColor(R.color.hvoulaLevetoi));
						menuButton.setColorFilter(context.getResources().getColor(R.color.bamalekBenis));

						chapterNumber.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
						verseNumber.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
						bookName.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
					}
				} else {
					// Unmarked rows get backgroundColor plus the standard icon and text colors.
					// Views are recycled, so these reset a row that was marked before.
					v.setBackgroundColor(backgroundColor);
					shareButton.setColorFilter(context.getResources().getColor(R.color.bsemblManquen));
					menuButton.setColorFilter(context.getResources().getColor(R.color.zvwzqjVisiter));

					chapterNumber.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
					verseNumber.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
					bookName.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));

				}
				// Commentary appears only when the resource flag string is exactly "1" and the
				// database has a comment; otherwise the view is hidden and emptied.
				boolean is_comment_shown = getResources().getString(R.string.fenvoyesGloire).equals("1");
				if(is_comment_shown) {
					String comment = dbHelper.getCommentary(book_number, capitulo, numero_int);
					if (comment != null) {
						referencesText.setVisibility(View.VISIBLE);
						referencesText.setText(Html.fromHtml(comment));
					} else {
						referencesText.setVisibility(View.GONE);
						referencesText.setText("");
					}
				}
				else{
					referencesText.setVisibility(View.GONE);
					referencesText.setText("");
				}

				boolean is_note_shown = getResources().getString(R.string.wlargeurBasmat).equals("1");
				if(is_note_shown) {
					// Only the part before the first "|" is shown: "abc|ref" shows "abc". A note
					// with no "|" is shown whole.
					String notes = dbHelper.getNote(book_number, capitulo, numero_int);
					if(notes != null){
						noteText.setVisibility(View.VISIBLE);
						String[] referencia = notes.split("\\|");
						String note_joined = referencia[0];
						noteText.setText(note_joined);
					}
					else{
						noteText.setVisibility(View.GONE);
						noteText.setText("");
					}
				}
				else{
					noteText.setVisibility(View.GONE);
				}
				// Listeners are set again on every bind so they capture this row's book, chapter
				// and verse. A tap opens that chapter with "Fav" as the source.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appHelper.openChapter(context, book_name, capitulo, book, numero_int, dbHelper.getChapterCount(book), 0, "Fav");
					}
				});

				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is inside the list row, so the context menu request goes up
						// to the ListView. The ListView supplies the row's AdapterContextMenuInfo,
						// the same as on a long press.
						NaquireLimpie.this.openContextMenu(v);
					}
				});
				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same Facebook share as the context menu's item, but built from this
						// row's values and logged under "Verse".
						String textToShareFacebook = appHelper.getShareText(context, "FB", book_name, capstring, numero, texto);
						if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
								.setQuote(textToShareFacebook)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();

						new ShareDialog(NaquireLimpie.this).show(linkContent);
					}
				});
				return v;
			}
		};
		listView.setAdapter(verseAdapter);
		// Registering the list gives every row the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				v.setSelected(true);
				// Restarts loader 112 to re-query favorites after a row is selected.
				LoaderManager.getInstance(activity).restartLoader(112, null, NaquireLimpie.this);
			}
		});
		// Posted so the selection applies after the list has laid out. The index includes the
		// header, so "Ver" = 3 lands on the third favorite.
		if (scrollVerse != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(scrollVerse);
				}
			});
		}
	}

	/**
	 * Adjusts the inflated menu to the pressed row, using the row's own text views for the comment
	 * and note checks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pourquo_demand, menu);
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copycom = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout layout = (LinearLayout) info.targetView;
		VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) layout.getTag();
		TextView comentario = holder.referencesText;
		TextView nota = holder.noteText;
		String comment;
		String note_str;

		String id_verse = String.valueOf(info.id);
		comment = String.valueOf(comentario.getText());
		note_str = String.valueOf(nota.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		if(getResources().getString(R.string.fenvoyesGloire).equals("0")) {
			copycom.setVisible(false);
		}
		// No copy-comment item when commentary is off, when the row has no comment, or when the
		// comment matches the rnuiraSemen string.
		if(comment.equals("")||comment.contentEquals(context.getResources().getText(R.string.rnuiraSemen))) {
			copycom.setVisible(false);
		}

		// With notes on and a real note in the row, the note item is retitled. A copy-note item
		// with id 7777 is also added at order 9 and handled in onContextItemSelected.
		if(getResources().getString(R.string.wlargeurBasmat).equals("0")) {
			note.setVisible(false);
		}
		else if(note_str.equals("")||note_str.contentEquals(context.getResources().getText(R.string.obatirasChemi))) {

		} else{
			note.setTitle(getResources().getText(R.string.xlongueRequet));
			menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.hbalayeLaiss));
		}

		whats.setVisible(appHelper.isWhatsAppInstalled(context));
		// A favorited verse gets the other title on the favorite item; the item's action is the
		// same toggle.
		if(dbHelper.isBis(id_verse)) {
			fav.setTitle(getResources().getText(R.string.dmanieAmenere));
		}
		ColorDrawable backGroundDrawable = (ColorDrawable) layout.getBackground();
		int color = backGroundDrawable.getColor();
		// A row whose background equals backgroundColor counts as unmarked, and the mark item's
		// title follows from that.
		if(color==backgroundColor) {
			mark.setTitle(getResources().getText(R.string.haudesDouvrag));
		}
		else{
			mark.setTitle(getResources().getText(R.string.qabimelPoussen));
		}
	}

	/**
	 * Store and video items show only when their features are enabled. The favorites item is
	 * always hidden on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.lieuc_perisse, menu);
		MenuItem fav = menu.findItem(R.id.menu_fav);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		if(!appHelper.isFeatureEnabled(context, "str")) {
			store.setVisible(false);
		}
		if(!appHelper.isFeatureEnabled(context, "vid")) {
			video.setVisible(false);
		}
		fav.setVisible(false);
		return true;
	}

	/**
	 * Releases list resources, syncs notes if any editor was opened here, and closes a sheet that
	 * is still open.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (verseAdapter != null) {
			verseAdapter.swapCursor(null);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if(viewHolder != null) {
			viewHolder = null;
		}
		if(notesChanged){
			NotesManager.instance.syncNotes();
		}
		if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	/**
	 * Each branch either sets intent and falls through to one startActivity call at the end, or
	 * returns early. Example: for the ads item, if either purchase string resource is empty, it
	 * returns true and nothing is launched.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id;
		Intent intent;

		id = item.getItemId();

		if(id == R.id.menu_notes) {
			if(analytics != null){
				analytics.logEvent(context, "Fav menu", "Click", "Notes");
			}
			intent = new Intent(this, SalomonPortiqu.class);
		}
		else if(id == R.id.menu_high) {
			if(analytics != null){
				analytics.logEvent(context, "Fav menu", "Click", "Marked");
			}
			intent = new Intent(this, UgvkaDeguis.class);
		}
		else if(id == R.id.menu_feedback) {
			if(analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Feedback");
			}
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getResources().getString(R.string.kdeployMagnif) });
			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zenseigGuedal)+ ": " + getPackageName());
			email.setType("message/rfc822");
			intent = Intent.createChooser(email,
					getResources().getString(R.string.xtabandoAmener));
		}
		else if(id == R.id.menu_settings) {
			if(analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Settings");
			}
			intent = new Intent(this, EnversCommen.class);
		}
		else if(id == R.id.menu_store) {
			if(analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Store");
			}
			appHelper.openFeature(context, "str");
			return true;
		}
		else if(id == R.id.menu_video) {
			if(analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Video");
			}
			appHelper.openFeature(context, "vid");
			return true;
		}
		else if(id == R.id.menu_ads) {
			if(analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
			}
			String noti_pur_id = context.getResources().getString(R.string.gyfuwhEvhgt);
			String PurKey = context.getResources().getString(R.string.ajoabJehoiak);
			if(noti_pur_id.equals("")||PurKey.equals("")) {
				return true;
			}
			intent = new Intent(this, NeuviemCorrupt.class);
		}
		else if(id == R.id.menu_home) {
			if(analytics != null) {
				analytics.logEvent(context, "Fav menu", "Click", "Home");
			}
			intent = new Intent(this, HomeActivity.class);
		}
		else if (id == android.R.id.home) {
			onBackPressed();

			return super.onOptionsItemSelected(item);
		}
		else{
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	/**
	 * Closes an open sheet when the activity pauses, so it does not stay attached to a hidden
	 * window.
	 */
	public void onPause() {
		super.onPause();
		if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public void onResume() {
		// Builds a scale from the stored size: fontSize 2 gives "1.2f", which parses to 1.2, and
		// 15 gives 1.15. parseFloat accepts the trailing "f".
		super.onResume();
		String fontScale = "1."+fontSize+"f";
		appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
		// Clears the "ExtraData" preference each time the screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Hides the loading overlay and gives the new cursor to the adapter. If the query returns no
	 * rows, a long message is shown instead.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadingLayout.setVisibility(RelativeLayout.INVISIBLE);
		if (data != null && !data.isClosed()) {
			verseAdapter.swapCursor(data);
			if(data.getCount()==0){
				appHelper.showMessage(context, contentView, String.valueOf(getResources().getText(R.string.tfacileTiendra)), "LONG", 0);
			}
		}
	}

	/**
	 * The adapter gives back the cursor it held, and that cursor is closed here because the
	 * loader's data is no longer valid.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (verseAdapter != null) {
			Cursor c = verseAdapter.swapCursor(null);
			if (c != null) {
				c.close();
			}
		}
	}
}
