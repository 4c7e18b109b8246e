/*
 * Hosts the navigation drawer and swaps the content fragment for each drawer section. onCreate
 * first makes sure a location is stored. If either stored coordinate is 0, it saves the last known
 * location, or otherwise calls the one-argument setLocationPrefs. Picking a drawer item saves the
 * position, sets the filter mode for rent or sale, and puts a fragment that carries its section
 * number into the container. Each fragment calls onSectionAttached when attached, which sets
 * mTitle. restoreActionBar shows that title when the menu is built with the drawer closed. To
 * exit, back must be pressed twice within two seconds.
 */
package ru.galrivik.realestate;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.Toast;

import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.DataModels.ModeModel;
import ru.galrivik.realestate.components.BaseActivity;
import ru.galrivik.realestate.tools.GingerbreadLastLocationFinder;
import ru.galrivik.realestate.tools.ObjectsRequest;
import ru.galrivik.realestate.tools.VarCl;

/**
 * Главное окно приложения
 * В нем находится DrawerLayout        
 */
public class MainActivity extends
        BaseActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
	 * Время последнего нажатия на кнопку
	 * назад
	 */
	private static long back_pressed;

	/**
	 * Номер секции
	 */
	 static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Идентификатор фрагмента "Аренда"
     */
	public static final int SECTION_RENT = 0;

    /**
     * Идентификатор фрагмента "Продажа"
     */
    public static final int SECTION_SALE = 1;

    /**
     * Идентификатор фрагмента "Избранное"
     */
    public static final int SECTION_FAVORITES = 2;

    /**
     * Идентификатор фрагмента "Заметки"
     */
    public static final int SECTION_NOTES = 3;

    /**
     * Идентификатор фрагмента "Настройки"
     */
    public static final int SECTION_SETINGS = 4;

    /**
     * Фрагмент левого меню (NavigationDrawer)
     */
	private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Текущий заголовок
     */
	private CharSequence mTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call to super must come first so the activity is set up before the layout and the
		// fragment lookups below.
		super.onCreate(savedInstanceState);

		// The layout must be set before findFragmentById and findViewById below, which look up the
		// drawer fragment and the drawer layout in it.
		setContentView(R.layout.act_main);
        // A value of exactly 0 in either stored coordinate counts as unset, so this lookup runs on
        // every start while that holds.
        if (ObjectsRequest.getLocationLat(this) == 0
                || ObjectsRequest.getLocationLon(this) == 0) {
            GingerbreadLastLocationFinder lastLocationFinder =
                    new GingerbreadLastLocationFinder(this);
            Location gpsLocation = lastLocationFinder.getLastBestLocation(
                    1000,
                    0
            );
            // getLastBestLocation can return null when no fix is known, which takes the else
            // branch.
            if (gpsLocation != null) {
                VarCl.log("location: "+gpsLocation.toString());
                ObjectsRequest.setLocationPrefs(
                        this,
                        gpsLocation.getLatitude(),
                        gpsLocation.getLongitude()
                );
            } else {
                // With no fix, the one-argument overload decides what is stored.
                ObjectsRequest.setLocationPrefs(this);
            }
        }
		// This field must be set here because onCreateOptionsMenu dereferences it.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.frg_navigation_drawer);
		// mTitle starts as the activity title until a section fragment attaches and replaces it.
		mTitle = getTitle();

		// Устанавливаем up button.
		mNavigationDrawerFragment.setUp(
				R.id.frg_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout)
		);
	}

    /**
     * Обрабочтик выбора пункта
     * в NavigationDrawer
     * @param position
     */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Заменяем фрагмент
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fresh Bundle for each selection, holding only the section number of the new fragment.
		Bundle args = new Bundle();

        SharedPreferences state = this.getSharedPreferences(
                "state",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = state.edit();
        // commit() writes synchronously, so the position is stored under "drawer_menu_position" in
        // the "state" preferences before the fragment is replaced.
        editor.putInt("drawer_menu_position", position).commit();

        // Only the rent and sale cases call setMode; the other sections leave the filter mode
        // unchanged.
        FilterModel filter = new FilterModel(this);
        switch (position) {
            // Drawer order must match the SECTION_ constants, and a position outside 0..4 replaces
            // nothing.
            case SECTION_RENT:
                // Rent uses ModeModel item 1 and sale uses item 0, so ModeModel must keep that
                // order or the two sections swap modes.
                filter.setMode(ModeModel.getItems().get(1).alias);

                ObjectTypeListFragment sectionRent = new ObjectTypeListFragment();
                args.putInt(ARG_SECTION_NUMBER, SECTION_RENT);
                sectionRent.setArguments(args);

                // replace removes whatever fragment is in the container, so only one section is
                // shown at a time.
                fragmentManager.beginTransaction().replace(
                        R.id.container,
                        sectionRent
                ).commit();
                break;
            case SECTION_SALE:
                filter.setMode(ModeModel.getItems().get(0).alias);

                ObjectTypeListFragment sectionSale = new ObjectTypeListFragment();
                args.putInt(ARG_SECTION_NUMBER, SECTION_SALE);
                sectionSale.setArguments(args);

                fragmentManager.beginTransaction().replace(
                        R.id.container,
                        sectionSale
                ).commit();

                break;
            case SECTION_FAVORITES:
                FavoritesFragment sectionFavorites = new FavoritesFragment();
                args.putInt(ARG_SECTION_NUMBER, SECTION_FAVORITES);
                sectionFavorites.setArguments(args);

                fragmentManager.beginTransaction().replace(
                        R.id.container,
                        sectionFavorites
                ).commit();
                break;
            case SECTION_NOTES:
                NotesFragment sectionNotes = new NotesFragment();
                args.putInt(ARG_SECTION_NUMBER, SECTION_NOTES);
                sectionNotes.setArguments(args);

                fragmentManager.beginTransaction().replace(
                        R.id.container,
                        sectionNotes
                ).commit();
                break;
            case SECTION_SETINGS:
                SettingsFragment sectionSetings = new SettingsFragment();
                args.putInt(ARG_SECTION_NUMBER, SECTION_SETINGS);
                sectionSetings.setArguments(args);

                fragmentManager.beginTransaction().replace(
                        R.id.container,
                        sectionSetings
                ).commit();
                break;
        }
    }

	/**
	 * Called from each section fragment's onAttach. A number outside the five sections leaves
	 * mTitle as it was.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
			case SECTION_RENT:
				mTitle = getString(R.string.title_section1);
				break;
			case SECTION_SALE:
				mTitle = getString(R.string.title_section2);
				break;
            case SECTION_FAVORITES:
                mTitle = getString(R.string.title_section3);
                break;
            case SECTION_NOTES:
                mTitle = getString(R.string.title_section4);
                break;
            case SECTION_SETINGS:
                mTitle = getString(R.string.title_section5);
                break;
		}
	}

	/**
	 * Shows mTitle, as last set by onSectionAttached, with standard navigation mode.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	/**
	 * При создании меню
	 * восстанавливаем ActionBar
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When the drawer is closed, the section title is restored and true is returned. When it
		// is open, the superclass result decides.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.

			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Обработчик кнопки выход
     */
	@Override
	public void onBackPressed() {
		// back_pressed starts at 0, so the first press always shows the toast. Example: a press at
		// 10000 ms shows the toast and stores 10000. A press at 11500 ms then exits, since 12000 >
		// 11500, while a press at 12500 ms would show the toast again. The field is static, so it
		// is shared by every instance in the process.
		if (back_pressed + 2000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(
                    MainActivity.this,
                    "Нажмите еще раз чтобы выйти",
                    Toast.LENGTH_SHORT
            ).show();
        }
		// The time is saved on every press, so each toast starts a new two-second window.
		back_pressed = System.currentTimeMillis();
	}
}
