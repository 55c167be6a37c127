/*
 * Provides an abstract base activity that puts a navigation drawer beside a fragment container,
 * swaps screens into that container and keeps its own history of them in listaFragment. onCreate
 * builds the drawer from the title and icon arrays, adds a profile header and a version footer,
 * and ties the drawer toggle to the toolbar. Drawer clicks and toolbar actions lead to
 * selectOption, openFragment or the subclass's opcaoMenuSelecionada. openFragment appends each
 * fragment it shows to the history. onBackPressed walks that history back, then falls back to the
 * favourites or map screen, and finally asks whether to exit.
 */
package br.com.qualevex.amip002.activities.modelActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.BuscaEnderecoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiAcessoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiNewFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiVideoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.activities.fragment_activity.TrajetoEscolhidoFragment;
import br.com.qualevex.amip002.adapter.SlidingAdapter;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.modelos.listas.ItemSliding;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.util.AppUtil;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement opcaoMenuSelecionada. onCreate must run configDrawerToggle and
 * getToolbar before the toolbar colour or the toggle is used.
 */
public abstract class ActivitySlidingMenu extends AppCompatActivity {

    /**
     * History of fragments shown through openFragment, newest last. onBackPressed treats the
     * second-last entry as the previous screen, and choosing a top-level option clears the list.
     */
    public List<Fragment> listaFragment = new ArrayList<>();
    public String textSearch;
    public Endereco enderecoOrigem, enderecoDestino;
    /**
     * centerMapLocation is a one-shot flag: the next back step that lands on a map centres it on
     * enderecoOrigem and then clears the flag. achouGeopointGps is set when that centring happens.
     */
    public boolean centerMapLocation, achouGeopointGps;
    private Toolbar toolbar;
    /**
     * Created in configDrawerToggle. onPostCreate and onConfigurationChanged call it without a
     * null check, so onCreate must have finished first.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    public ImageView fotoUsuario;
    public TextView nomeUsuario, txtPoliticaPrivacidade, btnSairTxt;
    private FrameLayout frame;
    public ViewGroup headerPerfil, footerPerfil;
    public ListView mDrawerList;
    public DrawerLayout mDrawerLayout;
    public RelativeLayout relativeFoto;
    /**
     * Loaded from the local database in onCreate. Its getPaginaFavorita decides which screen an
     * unhandled back press falls back to.
     */
    public Usuario user;
    public CadastroBancoServico cadastroBancoServico;


    /**
     * Here this only recolours the toolbar and status bar: the SECURITY_WOMAN colours for that
     * option and the default blue for every other one.
     */
    public void updateFragment(MenuEnum menu) {
        if (menu == MenuEnum.SECURITY_WOMAN) {
            setColorToolbarAccent(R.color.toolbar_security_woman, R.color.accent_security_woman);
        } else {
            setColorToolbarAccent(R.color.azul_claro_rmtc, R.color.azul_facebook);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.sliding_menu);
        cadastroBancoServico = new CadastroBancoServico(this);
        user = cadastroBancoServico.obterDados();
        String[] titulos = getResources().getStringArray(R.array.titulos);
        // Icons are read by the same index as titulos, so both arrays must stay in the same order.
        // The TypedArray is recycled once the loop has read it.
        TypedArray imgs = getResources().obtainTypedArray(R.array.icones);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.slider_list);
        frame = findViewById(R.id.frame_container);
        // Inicia o layout de perfil do usuário
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against mDrawerList without attaching, so it gets list layout params and is
        // attached only by addHeaderView. The header takes list position 0, which is why the click
        // listener subtracts one.
        headerPerfil = (ViewGroup) inflater.inflate(R.layout.perfil_sliding, mDrawerList, false);
        footerPerfil = (ViewGroup) inflater.inflate(R.layout.perfil_sliding_footer, mDrawerList, false);
        TextView txtVersao = footerPerfil.findViewById(R.id.versao);
        txtVersao.setText(StringsUtils.getVersionName(this));
        // Header and footer are added as not selectable, so tapping them does not reach
        // SlideitemListener as a menu choice.
        mDrawerList.addHeaderView(headerPerfil, null, false);
        mDrawerList.addFooterView(footerPerfil, null, false);
        List<ItemSliding> itens = new ArrayList<>();
        for (int i = 0; i < titulos.length; i++) {
            // The menu_app_sorte title is left out. Its icon index is still skipped through i, so
            // later titles keep their own icons, but each later item sits one adapter slot earlier
            // than its array index.
            if (!titulos[i].equals(getString(R.string.menu_app_sorte))) {
                // getResourceId returns -1 when the icons array has no resource at that index.
                itens.add(new ItemSliding(titulos[i], imgs.getResourceId(i, -1)));
            }
        }
        imgs.recycle();
        SlidingAdapter adapter = new SlidingAdapter(getApplicationContext(), itens);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new SlideitemListener());
        toolbar = getToolbar();
        configDrawerToggle(toolbar);

        initPersonalData();
    }

    private void initPersonalData() {
        fotoUsuario = headerPerfil.findViewById(R.id.foto_usuario);
        nomeUsuario = headerPerfil.findViewById(R.id.nome_usuario);
        btnSairTxt = headerPerfil.findViewById(R.id.txt_sair);
        txtPoliticaPrivacidade = footerPerfil.findViewById(R.id.txt_politica_privacidade);
        relativeFoto = headerPerfil.findViewById(R.id.relative_foto);
    }

    private class SlideitemListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (MenuEnum menu : MenuEnum.values()) {
                // The clicked drawer position, less the profile header, is matched against each
                // MenuEnum's getOpcao. A position with no match does nothing.
                if (position - 1 == menu.getOpcao()) {
                    selectOption(menu);
                    break;
                }
            }
        }
    }

    private void configDrawerToggle(Toolbar toolbar) {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open_menu, R.string.close_menu) {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Moves the content by the drawer width times the slide offset, so it slides along
                // with the drawer. For example, a 300 px list at offset 0.5 shifts the frame 150
                // px.
                float moveFactor = (mDrawerList.getWidth() * slideOffset);
                frame.setTranslationX(moveFactor);
                super.onDrawerSlide(drawerView, slideOffset);
            }

            public void onDrawerClosed(View view) {
                // Rebuilds the options menu so it matches the closed drawer. The message is then
                // passed to AccessibilityUtil.showMenAccessibilty.
                supportInvalidateOptionsMenu();
                AccessibilityUtil.showMenAccessibilty(ActivitySlidingMenu.this, "Menu Fechado");
            }

            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard when the drawer opens so it does not cover the menu.
                fechaTeclado();
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Sets up the toolbar, inflates its action menu and installs the handler for its items, then
     * returns it so it can be stored in the field.
     */
    private Toolbar getToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundResource(R.color.azul_claro_rmtc);
        toolbar.inflateMenu(R.menu.sliding_menu);
        // When accessibility is active, the search and favourite actions are hidden.
        if (AccessibilityUtil.isAccessibilityActive(ActivitySlidingMenu.this)) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_favorite).setVisible(false);
        }

        toolbar.setOnMenuItemClickListener(item -> {
            Fragment fragment = null;
            // Every toolbar click first restores the default colours. The security option
            // recolours again afterwards, through selectOption and updateFragment.
            setColorToolbarAccent(R.color.azul_claro_rmtc, R.color.azul_facebook);
            // Lets the drawer toggle consume its own item before the action cases run.
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.action_favorite:
                    listaFragment.clear();
                    // The favourites action toggles: if a fragment tagged tag_favoritos is found,
                    // a new map is opened instead. Pressing it repeatedly alternates between
                    // favourites and the map.
                    Fragment f = getSupportFragmentManager().findFragmentByTag("tag_favoritos");
                    if (f != null) {
                        fragment = new MapaFragment();
                    } else {
                        fragment = new FavoritoFragment();
                    }
                    openFragment(fragment);
                    return true;
                case R.id.action_search:
                    listaFragment.clear();
                    // Search is left to the subclass, which receives the action_search item id.
                    opcaoMenuSelecionada(R.id.action_search);
                    return true;
                case R.id.action_security_woman:
                    listaFragment.clear();
                    selectOption(MenuEnum.SECURITY_WOMAN);
                    // After acting, this case breaks and the listener returns false.
                    break;
            }
            return false;
        });
        return toolbar;
    }

    public void fechaTeclado() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void selectOption(MenuEnum menu) {
        // When the external app for this option is installed, its launch intent is started and the
        // method returns. If launching throws, control falls through to the in-app path below.
        if (menu == MenuEnum.SECURITY_WOMAN && AppUtil.hasAppInstalled(this, "com.go.ssp.mulhersegura")) {
            try {
                PackageManager manager = getPackageManager();
                Intent i = manager.getLaunchIntentForPackage("com.go.ssp.mulhersegura");
                startActivity(i);
                return;
            } catch (Exception exception) {
                // Nao faz nada
            }
        }
        // Clearing the history makes the chosen option start a new back chain.
        listaFragment.clear();
        updateFragment(menu);
    }

    /**
     * Replaces the container's content. BuscaEnderecoFragment and FavoritoFragment get tags that
     * other code looks up. The video fragment is pushed under the back stack name VIDEOFRAGMENT,
     * which onBackPressed pops from the wifi screens.
     */
    public void openFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragment instanceof BuscaEnderecoFragment) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, Constantes.BUSCA_ENDERECO).commit();
                } else if (fragment instanceof FavoritoFragment) {
                    String tag_favoritos = "tag_favoritos";
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, tag_favoritos).commit();
                } else if (fragment instanceof ConectarWifiVideoFragment) {
                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.frame_container, fragment);
                    ft.addToBackStack("VIDEOFRAGMENT");
                    ft.commit();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                }
                // The fragment enters the history only if committing did not throw.
                listaFragment.add(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The drawer is closed even when the fragment is null or the commit failed.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void setColorToolbarAccent(Integer toolbarColor, Integer statusbarColor) {
        // Both arguments are colour resource ids, resolved through ContextCompat before being
        // applied.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, statusbarColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, toolbarColor));
    }

    /**
     * valor records whether the back press has been handled. Each later step runs only while it is
     * still false, ending in the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getFragments() == null) {
            return;
        }
        setColorToolbarAccent(R.color.azul_claro_rmtc, R.color.azul_facebook);
        boolean valor = false;
        // Treats the last fragment the manager reports as the one on screen.
        Fragment atualFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);
        // With the drawer open, back only closes it.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
            valor = true;
        } else if (atualFragment instanceof MapaFragment) {
            MapaFragment mapFragment = (MapaFragment) atualFragment;
            valor = mapFragment.onBackPressed();
        } else if (atualFragment instanceof PontosFragment) {
            PontosFragment pontos = (PontosFragment) atualFragment;
            valor = pontos.onBackPressed();
        } else if (atualFragment instanceof PlanejeSuaViagemFragment) {
            PlanejeSuaViagemFragment plan = (PlanejeSuaViagemFragment) atualFragment;
            valor = plan.onBackPressed();
        } else if (atualFragment instanceof TrajetoEscolhidoFragment) {
            TrajetoEscolhidoFragment trajeto = (TrajetoEscolhidoFragment) atualFragment;
            valor = trajeto.onBackPressed();
        } else if (atualFragment instanceof ConectarWifiVideoFragment) {
            // On the video fragment, back is swallowed here without any further action.
            valor = true;
        } else if (atualFragment instanceof ConectarWifiNewFragment || atualFragment instanceof ConectarWifiAcessoFragment) {
            // From the wifi screens, pops the VIDEOFRAGMENT entry and everything above it, then
            // clears the history. valor stays false, so the fallback steps below still run.
            getSupportFragmentManager().popBackStack("VIDEOFRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            listaFragment.clear();
        }

        //Remove fragmento da pilha de backstack
        if (!valor && listaFragment.size() > 1) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fAux = listaFragment.get(listaFragment.size() - 2);
            valor = !(fAux instanceof BuscaEnderecoFragment);
            if (valor) {
                //Fragmento temporário
                Fragment fragmentTemp = listaFragment.get(listaFragment.size() - 1);
                transaction.replace(R.id.frame_container, fAux);
                if (fAux instanceof MapaFragment && centerMapLocation) {
                    if (enderecoOrigem != null && enderecoOrigem.getGeoPosicao() != null) {
                        achouGeopointGps = true;
                        ((MapaFragment) fAux).centerLocation(new LatLng(enderecoOrigem.getGeoPosicao().getLatitude(), enderecoOrigem.getGeoPosicao().getLongitude()));
                    }
                    centerMapLocation = false;
                }
                // The current fragment is detached and removed and dropped from the history. The
                // earlier fAux instance is reused rather than recreated.
                transaction.detach(fragmentTemp);
                transaction.remove(fragmentTemp);
                listaFragment.remove(fragmentTemp);
                transaction.commit();
            }
        }
        // When the user's favourite page is FAVORITO, an unhandled back press opens favourites
        // unless favourites is already showing.
        if (!valor && user.getPaginaFavorita() == MenuEnum.FAVORITO.getOpcao() && !(atualFragment instanceof FavoritoFragment)) {
            listaFragment.clear();
            openFragment(new FavoritoFragment());
            valor = true;
        }
        // Otherwise an unhandled back press opens a new map, centred on enderecoOrigem if
        // requested, unless a map is already showing.
        if (!valor && !(atualFragment instanceof MapaFragment) && user.getPaginaFavorita() != MenuEnum.FAVORITO.getOpcao()) {
            listaFragment.clear();
            MapaFragment mapaFragment = new MapaFragment();
            if (centerMapLocation) {
                if (enderecoOrigem != null && enderecoOrigem.getGeoPosicao() != null) {
                    achouGeopointGps = true;
                    mapaFragment.centerLocation(new LatLng(enderecoOrigem.getGeoPosicao().getLatitude(), enderecoOrigem.getGeoPosicao().getLongitude()));
                }
                centerMapLocation = false;
            }
            openFragment(mapaFragment);
            valor = true;
        }
        // Reached only from the home screen. Examples: favourites already showing while favourites
        // is the favourite page, or a map showing while it is not.
        if (!valor) {
            dialogSair();
        }
    }

    /**
     * Implemented by subclasses. The shown code calls it with R.id.action_search from the toolbar.
     */
    public abstract void opcaoMenuSelecionada(int opcao);

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's state once the activity's state has been
        // restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration so the toggle can update itself.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Asks for confirmation before exiting. Choosing no just dismisses the dialog, and any failure
     * while building or showing it is printed and ignored.
     */
    public void dialogSair() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySlidingMenu.this);
            builder.setTitle(R.string.atencao);
            builder.setMessage(R.string.aviso_sair);
            builder.setPositiveButton(android.R.string.yes, (dialog, button) -> {
                // Confirming logs out every stored user before closing the activity. The user is
                // marked logged out too, as onDestroy saves it again.
                user.setLogado(false);
                cadastroBancoServico.deslogarTodosUsuarios();
                ActivitySlidingMenu.this.finish();
            });
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                // Faz nada
            });
            AlertDialog alerta = builder.create();
            if (!alerta.isShowing()) {
                alerta.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
