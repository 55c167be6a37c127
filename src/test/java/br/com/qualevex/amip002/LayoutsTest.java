/*
 * Inflates each app layout listed in LAYOUTS under Robolectric. For every id the app's code looks
 * up, it checks that the id exists, has the class the code casts it to and, where noted, sits in a
 * parent of the class a LayoutParams cast needs. Entries are parsed from strings and type names
 * resolved through TIPOS. An inflater factory turns fragment tags into plain views, so no activity
 * is needed. A final check covers the drawer list's gravity and an id the menu layout must not
 * contain.
 */
package br.com.qualevex.amip002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import br.com.qualevex.amip002.animacao.SlidingDrawerRmtc;
import br.com.qualevex.amip002.util.ListViewRmtc;
import br.com.qualevex.amip002.util.MultiSelectionSpinner;
import br.com.qualevex.amip002.util.SwitchView;
import br.com.qualevex.amip002.util.swipeitem.SwipeMenuListView;

/**
 * Robolectric resolves the app's resources and inflates real Android views on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Each layout, then the ids the code looks up in it with the type it casts them to ("a/b" is b
     * looked up inside a; "a^T" means a's parent must be a T, for a LayoutParams cast).
     */
    private static final String[] LAYOUTS = {
        "sliding_menu drawer_layout=DrawerLayout slider_list=ListView frame_container=FrameLayout toolbar=Toolbar full_toolbar",
        "perfil_sliding relative_foto=RelativeLayout relative_foto/foto_usuario=ImageView nome_usuario=TextView txt_sair=TextView",
        "perfil_sliding_footer versao=TextView txt_politica_privacidade=TextView",
        "item_list_sliding icon=ImageView title=TextView",
        "layout_dialog_start nested_scroll=NestedScrollView et_origin=AppCompatEditText et_dest=AppCompatEditText et_number_stop=AppCompatEditText btn_travel btn_stop btn_close",
        "acompanhamento_layout linear_erro_carregamento=LinearLayout btn_carregar=Button web_view=WebView",
        "avalie_servico_layout linear_erro_carregamento=LinearLayout btn_carregar=Button web_view=WebView",
        "enquete_layout linear_erro_carregamento=LinearLayout btn_carregar=Button web_view=WebView",
        "fale_conosco_layout linear_erro_carregamento=LinearLayout btn_carregar=Button web_view=WebView",
        "privacidade_layout linear_erro_carregamento=LinearLayout btn_carregar=Button web_view=WebView",
        "alarmes_layout lista_alarmes=ListViewRmtc men_nao_possui_alarme=TextView",
        "item_list_alarme switch_view=SwitchView hora_minutos=TextView txt_numero_ponto=TextView txt_numero_linha=TextView"
            + " linear_segunda=LinearLayout linear_terca=LinearLayout linear_quarta=LinearLayout linear_quinta=LinearLayout"
            + " linear_sexta=LinearLayout linear_sabado=LinearLayout linear_domingo=LinearLayout txt_segunda=TextView"
            + " txt_terca=TextView txt_quarta=TextView txt_quinta=TextView txt_sexta=TextView txt_sabado=TextView txt_domingo=TextView",
        "app_sorte_layout btn_hotsite=Button top=ImageView numero_sorte=EditText list_view_app_sorte=ListViewRmtc",
        "item_list_app_sorte switch_app_sorte=CheckBox data_proximo_sorteio=TextView resultado=TextView",
        "cadastro_app_sorte top=ImageView edit_name=EditText edit_email=EditText edit_cpf=EditText edit_telefone=EditText"
            + " tv_terms=TextView check_terms=CheckBox btn_register hostsite",
        "compre_sitpass_layout edit_ponto_parada=EditText auto_complete_cidade=AutoCompleteTextView auto_complete_bairro=AutoCompleteTextView"
            + " edit_endereco=EditText btn_buscar=RelativeLayout relative_cidade_bairro_endereco=RelativeLayout icone_seta_pontos=ImageView",
        "layout_wifi_acesso_concedido",
        "layout_conectar_wifi_new btn_step1=Button",
        "blank_dark_layout",
        "layout_video_wifi videoTimer=TextView videoView=VideoView",
        "activity_configuracoes btn_pontos_linhas=Button btn_sitpass=Button deslogar=Button textUltimoDownload=TextView",
        "layout_dados_wifi data_nascimento_wifi=TextView edit_cpf_wifi=EditText btn_conectar_wifi=RelativeLayout relative_data_nascimento",
        "favoritos_layout lista_linhas_favoritas=SwipeMenuListView lista_trajetos_favoritos=SwipeMenuListView"
            + " checkbox_pagina_inicial=CheckBox btn_mapa=RelativeLayout icone_seta_favoritos=ImageView",
        "item_list_linha_favorito ponto_mais_endereco=TextView linha_mais_nome=TextView",
        "item_list_historico_planejar_viagem txt_data_historico=TextView historico_endereco_origem=TextView historico_endereco_destino=TextView icone_remove",
        "item_list_favorito_planejar_viagem favorito_endereco_origem=TextView favorito_endereco_destino=TextView titulo_favorito=TextView",
        "escolher_tempo_alerta tempo_espera=SeekBar ok_tempo_espera=Button cancelar_alerta=Button valor_min_espera=TextView",
        "item_list_linha txt_linha=TextView",
        "item_list_filtro_ponto txt_numero_ponto=TextView txt_endereco_ponto=TextView txt_numero_linhas=TextView",
        "item_list_filtro_sitpass txt_nome_sitpass=TextView txt_endereco_sitpass=TextView txt_distancia=TextView icone_bilhete=ImageView icone_cartao=ImageView",
        "planeje_viagem_layout edit_origem=EditText edit_destino=EditText list_view_planejar_viagem=ListView relative_filtros=RelativeLayout"
            + " relative_planejar_viagem=RelativeLayout salvar_favoritos=ImageView icone_favorito=ImageView icone_historico=ImageView"
            + " img_bolinha_end_origem=ImageView img_bolinha_end_destino=ImageView linear_escolher_data=LinearLayout"
            + " linear_escolhe_hora=LinearLayout horario_saida=TextView title_sugestao=TextView hour_selected=TextView txt_data=TextView"
            + " select_time_selected=ConstraintLayout",
        "item_list_planejar_viagem container_viajar_item horario_partida_chegada=TextView tempo_viagem=TextView distancia=TextView"
            + " horario_partida=TextView numero_sugestao_trajeto=TextView sugestoes_legs=LinearLayout scroll_steps",
        "info_layout_legs seta=ImageView subtitle_point=TextView subtitle_step=TextView descricao_onibus=TextView travel_mode=ImageView",
        "escolhe_hora_partida picker_departure_time=TimePicker",
        "escolhe_nome_favorito nome_favorito=EditText btn_ok_favorito=Button btn_cancelar_favorito=Button",
        "pontos_layout swipe_refresh=SwipeRefreshLayout view_buscar_pontos view_informacoes_ponto ponto=TextView txt_endereco=TextView"
            + " ultima_atualizacao=TextView simbolo_relogio=ImageView simbolo_relogio_seguinte=ImageView icone_seta_pontos=ImageView"
            + " btn_enviar=RelativeLayout lista_linhas=LinearLayout edit_ponto=EditText",
        "item_list_ponto numero_linha=TextView destino_linha=TextView txt_proximo=TextView txt_seguinte=TextView txt_minutos=TextView"
            + " txt_minutos_seguinte=TextView simbolo_relogio=ImageView simbolo_relogio_seguinte=ImageView icone_favorito=ImageView"
            + " relative_favorito=LinearLayout relative_all=LinearLayout relative_proximo_horario relative_proximo_seguinte icone_alarme",
        "item_list_ponto_header",
        "setup_alarme_layout spinner=MultiSelectionSpinner timer_picker=TimePicker",
        "activity_sobre supera_tecnlogia=TextView",
        "item_trajeto_escolhido hora_passo_um=TextView descricao_primeiro_passo=TextView subtitle_step=TextView icone_passo_um=ImageView"
            + " img_bolinha_localiza=ImageView bolinhas_antes=RelativeLayout bolinhas_depois=RelativeLayout",
        "stop_marker_layout marker_text=TextView",
        "escolhe_endereco_atual digite_endereco=EditText relative_minha_localizacao=RelativeLayout layout_alerta"
            + " lista_enderecos_encontrados=ListView progress_busca_end=ProgressBar button_todos=Button",
        "item_detalhe_endereco button_horarios=Button button_mapa=Button button_linha=Button label_titulo=TextView label_subtitulo=TextView",
        "escolhe_endereco_planejar digite_endereco=EditText relative_minha_localizacao=RelativeLayout texto_localizacao=TextView"
            + " progress_bar_localizacao=ProgressBar lista_enderecos_encontrados=ListView progress_busca_end=ProgressBar",
        "item_list_endereco descricao=TextView",
        "dialog_app_sorte banner_app_sorte=ImageView btn_close btn_sim btn_nao",
        "name_dialog edit_name=EditText btn_save",
        "dialog_camera_galeria relative_tirar_foto=RelativeLayout relative_buscar_galeria=RelativeLayout relative_voltar=RelativeLayout",
        "security_woman_layout txt_security_woman=TextView btn_baixar_app=Button",
        "activity_login edit_text_email=EditText edit_text_senha=EditText facebook_button btn_entrar btn_google btn_esqueci_senha btn_criar_conta",
        "mapa_layout map relative_maps=FrameLayout imagem_seta=ImageView seek_bar_raio=SeekBar lista_filtros=ListViewRmtc"
            + " edit_pesquisa=EditText icon_delete=ImageView relative_aviso_pontos_venda=RelativeLayout relative_edit=RelativeLayout"
            + " container_lista=FrameLayout linear_carregando=LinearLayout ll_lista_full=LinearLayout ll_lista_include=LinearLayout"
            + " icone_lupa=ImageView icone_ponto_filtro=ImageView icone_passe_filtro=ImageView layout_seek_raio sitpass_popup^AbsoluteLayout"
            + " sitpass_popup/img_passe=ImageView sitpass_popup/img_cartao=ImageView sitpass_popup/img_sitpass=ImageView"
            + " sitpass_popup/txt_nome_sitpass=TextView sitpass_popup/txt_funcionamento_sitpass=TextView sitpass_popup/txt_endereco_sitpass=TextView",
        "acompanha_onibus mapa_acompanhamento ponto_onibus_acompanha_fechado=TextView end_ponto_acompanha_fechado=TextView"
            + " linha_acompanha_fechado=TextView descricao_linha_acompanha_fechado=TextView hora_atualizacao_fechado=TextView"
            + " tempo_restante_fechado=TextView txt_selecionar_alerta=TextView handle_fechado=RelativeLayout drawer_top=SlidingDrawerRmtc"
            + " relative_carregando=RelativeLayout relative_carregando/txt_carregando=TextView relative_maps_acom=RelativeLayout"
            + " rel_acessibilidade=LinearLayout ll_selecionar_alerta=LinearLayout recycler_outras_linhas=RecyclerView"
            + " title_outras_linhas=TextView tempo_proxima_atualizacao=TextView",
        "layout_trajeto_escolhido mapa_viagem_guiada lista_passos^RelativeLayout=ListView relative_mapa=RelativeLayout"
            + " partida_chegada_trajeto=TextView tempo_viagem_trajeto=TextView distancia_trajeto=TextView txt_viagem_guiada=TextView"
            + " relative_viagem_guiada=RelativeLayout relative_seta_viagem_guiada=RelativeLayout txt_itinerario",
    };

    /**
     * Maps a simple class name, as written after "=" or "^" in LAYOUTS, to its class. A name
     * missing here yields null and the test then throws a NullPointerException, so each new type
     * used in LAYOUTS must be added to the list below.
     */
    private static final Map<String, Class<?>> TIPOS = new HashMap<>();

    static {
        // Simple names must be distinct, since a second class with the same simple name would
        // overwrite the first. Toolbar here is the androidx.appcompat one, so a layout using
        // android.widget.Toolbar would fail its isInstance check. View is listed so "=View" may be
        // written, though an entry without "=" already means View.
        for (Class<?> c : new Class<?>[]{View.class, TextView.class, EditText.class, AppCompatEditText.class, Button.class,
                ImageView.class, CheckBox.class, AutoCompleteTextView.class, LinearLayout.class, RelativeLayout.class,
                FrameLayout.class, ConstraintLayout.class, ListView.class, WebView.class, VideoView.class, SeekBar.class,
                ProgressBar.class, TimePicker.class, NestedScrollView.class, SwipeRefreshLayout.class, DrawerLayout.class,
                Toolbar.class, RecyclerView.class, AbsoluteLayout.class, ListViewRmtc.class, SwitchView.class,
                MultiSelectionSpinner.class, SwipeMenuListView.class, SlidingDrawerRmtc.class}) {
            TIPOS.put(c.getSimpleName(), c);
        }
    }

    /**
     * All layouts are checked in one test, so the first failure stops the run and later layouts go
     * unchecked until it is fixed.
     */
    @Test
    public void cadaLayoutTemOsIdsComOsTiposQueOCodigoUsa() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A clone with the application context, so the factory set below affects only this
        // inflater and not the shared one from LayoutInflater.from; a factory can be set only once
        // per inflater.
        LayoutInflater inflater = LayoutInflater.from(app).cloneInContext(app);
        // A <fragment> needs a FragmentActivity to inflate: here it becomes a plain view with its id,
        // once its class is checked, since the layout's part is only the class name and the id.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Returning null for every other tag leaves creation to the inflater's normal
                // path.
                if (!name.equals("fragment")) {
                    return null;
                }
                // The fragment's android:name must be the map fragment class; any other fragment
                // class fails the test.
                assertEquals("com.google.android.gms.maps.SupportMapFragment",
                        attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
                // The attributes carry android:id, so the plain View keeps the fragment's id and
                // the lookups below still find it; being only a View, such an id can be listed
                // with no type after "=".
                return new View(context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The older one-argument hook is routed through the same check with no parent.
                return onCreateView(null, name, context, attrs);
            }
        });
        for (String linha : LAYOUTS) {
            // Words are separated by single spaces: the first is the layout name, and each
            // following word is one id check, such as "icon=ImageView".
            String[] partes = linha.split(" ");
            // Layout and id names are resolved by reflection on R, so a misspelt or removed name
            // throws NoSuchFieldException and errors the test. Inflating with a null root returns
            // the layout's own root view, which the lookups then search.
            View raiz = inflater.inflate(R.layout.class.getField(partes[0]).getInt(null), null);
            // Starts at index 1; a layout with no checks, such as blank_dark_layout, only has to
            // inflate without throwing.
            for (int i = 1; i < partes.length; i++) {
                // Splits off the expected type: "lista_passos^RelativeLayout=ListView" gives
                // "lista_passos^RelativeLayout" and "ListView", while "full_toolbar" gives one
                // part and so no type.
                String[] tipo = partes[i].split("=");
                // Splits off the required parent type, with the caret escaped because split takes
                // a regex: "lista_passos^RelativeLayout" gives "lista_passos" and
                // "RelativeLayout".
                String[] pai = tipo[0].split("\\^");
                // Each lookup starts from the current view, so a path walks down one level per
                // segment.
                View v = raiz;
                // For "relative_foto/foto_usuario", relative_foto is found in the root and then
                // foto_usuario inside it, so the same id elsewhere in the layout does not satisfy
                // the check.
                for (String id : pai[0].split("/")) {
                    // findViewById also matches the view it is called on, so a segment may name
                    // the current view itself.
                    v = v.findViewById(R.id.class.getField(id).getInt(null));
                    // The message "layout: id" names the segment that was not found; this check
                    // also keeps a null v from reaching the next segment.
                    assertNotNull(partes[0] + ": " + id, v);
                }
                // The type after "=" if given, else View, which any found view satisfies; so
                // "btn_travel" only checks presence.
                Class<?> esperado = tipo.length > 1 ? TIPOS.get(tipo[1]) : View.class;
                // isInstance accepts subclasses: an AppCompatEditText passes a "=EditText" check,
                // but a plain EditText fails "=AppCompatEditText".
                assertTrue(partes[0] + ": " + pai[0] + " não é " + esperado, esperado.isInstance(v));
                if (pai.length > 1) {
                    // getParent is only the direct parent, whose class decides the LayoutParams
                    // the view gets; for "sitpass_popup^AbsoluteLayout" the popup must sit
                    // directly in an AbsoluteLayout, while its own type is just View.
                    assertTrue(partes[0] + ": pai de " + pai[0], TIPOS.get(pai[1]).isInstance(v.getParent()));
                }
            }
        }

        // closeDrawer(mDrawerList) needs the list to be the drawer's start panel.
        View menu = inflater.inflate(R.layout.sliding_menu, null);
        // The cast throws ClassCastException unless slider_list is a direct child of the
        // DrawerLayout, which is what gives it DrawerLayout.LayoutParams.
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) menu.findViewById(R.id.slider_list).getLayoutParams();
        // Compared for equality, so layout_gravity must resolve to Gravity.START; Gravity.LEFT is
        // a different constant and fails.
        assertEquals(Gravity.START, lp.gravity);
        // layout_dialog_container is looked up on the activity as the dialog's parent: it must not be there.
        assertNull(menu.findViewById(R.id.layout_dialog_container));
    }
}
