/*
 * Sends the user's sign-up data for the promotion to the server and keeps a local record when it
 * succeeds. fazRequisicaoAtualizacaoDados shows a progress dialog, builds the form fields with
 * parametrosAtualizarDados and queues a POST tagged atualizando_dados. The reply is read into
 * RespostaServidor: a true status stores two flags in shared preferences, a false one shows the
 * server's message, and a network error shows a no-connection warning. The dialog's cancel button
 * cancels every queued request with that tag.
 */
package br.com.qualevex.amip002.controles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.CadastroAppSorteFragment;
import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.servicos.firebase.FirebaseToken;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CadastroAppSorteControler
{
    /**
     * All dialogs, texts and the user id are taken from this fragment's activity.
     */
    private final CadastroAppSorteFragment fragment;
    private ProgressDialog atualizandoDadosDialog;

    public CadastroAppSorteControler(CadastroAppSorteFragment fragment)
    {
        this.fragment = fragment;
    }

    public void fazRequisicaoAtualizacaoDados(String nome, String email, String telefone, String cpf)
    {
        mostraDialogCarregando();

        CustomRequest requisicao = new CustomRequest(Request.Method.POST, Urls.url_login, parametrosAtualizarDados(nome,email,telefone, cpf), resposta ->
        {

            escondeDialogCarregando();

            try
            {
                // A reply without status parses as false and goes to the message branch.
                RespostaServidor respostaServidor = new Gson().fromJson(resposta.toString(), RespostaServidor.class);

                if(respostaServidor.isStatus())
                {
                    // Marks the push id as sent in the default preferences. sucessoUpdateDados
                    // then records the finished sign-up in a separate preferences file.
                    SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(RMTC.getAppContext()).edit();
                    sharedPrefsEditor.putBoolean("enviou_id_push", true);
                    sharedPrefsEditor.apply();

                    sucessoUpdateDados();
                } else
                {
                    DialogUtils.exibirDialogAviso(fragment.getActivity(),"", respostaServidor.getMensagem());
                }

            } catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
                // If the warning itself cannot be shown, for example when the fragment has no
                // activity, that failure is dropped after a stack trace is printed.
                try
                {
                    FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - fazRequisicaoAtualizacaoDados");
                    DialogUtils.exibirDialogAviso(fragment.getActivity(), "", fragment.getActivity().getResources().getString(R.string.erro_desconhecido));
                } catch (Exception e1)
                {
                    e.printStackTrace();
                }
            }

        }, erro ->
        {
            escondeDialogCarregando();
            // A fragment that has left its activity has no screen to warn on.
            if (fragment.getActivity() != null)
                DialogUtils.exibirDialogAviso(fragment.getActivity(),"", fragment.getActivity().getResources().getString(R.string.aviso_sem_conexao));
        });

        // This tag is how the dialog's cancel button finds this request and cancels it.
        requisicao.setTag("atualizando_dados");
        VolleyHelper.getRequestQueue().add(requisicao);
    }

    private void sucessoUpdateDados()
    {
        // The application context, so the flag is stored even when the reply arrives after the
        // fragment has left its activity.
        SharedPreferences.Editor editor = RMTC.getAppContext().getSharedPreferences("cadastro_app_sorte_efetuado", Context.MODE_PRIVATE).edit();
        editor.putBoolean("cadastro_app_sorte_efetuado",true);
        editor.apply();
    }

    /**
     * Builds the dialog only when none exists, and the user can close it only through its cancel
     * button, which hides it and cancels the tagged requests. A dialog that exists but is hidden
     * is shown again unless the activity is finishing.
     */
    private void mostraDialogCarregando()
    {
        if(atualizandoDadosDialog == null)
        {
            atualizandoDadosDialog = new ProgressDialog(fragment.getActivity());
            atualizandoDadosDialog.setMessage(fragment.getActivity().getString(R.string.registrando_dados));
            atualizandoDadosDialog.setCancelable(false);
            atualizandoDadosDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getActivity().getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        escondeDialogCarregando();
                        VolleyHelper.init(fragment.getActivity());
                        VolleyHelper.getRequestQueue().cancelAll("atualizando_dados");
                    }
                    catch (Exception ignored)
                    {
                        ignored.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            atualizandoDadosDialog.show();
        }
        if (!atualizandoDadosDialog.isShowing() && !fragment.getActivity().isFinishing())
            atualizandoDadosDialog.show();
    }

    private void escondeDialogCarregando()
    {
        try
        {
            if (atualizandoDadosDialog != null && atualizandoDadosDialog.isShowing() && !fragment.getActivity().isFinishing())
                atualizandoDadosDialog.dismiss();
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        // Cleared on every call, so the next mostraDialogCarregando builds a new dialog.
        atualizandoDadosDialog = null;
    }

    /**
     * Three fields go as empty strings, and acceptance is sent as S with today's date in
     * day/month/year form. If building a value throws, the error is printed and the fields added
     * so far are returned, so the request can go out with fewer fields.
     */
    private List<NameValuePair> parametrosAtualizarDados(String nome, String email, String telefone, String cpf)
    {
        List<NameValuePair> parametros = new ArrayList<>();

        try
        {
            parametros.add(new BasicNameValuePair("qryPushID", FirebaseToken.getInstance().getToken()));
            parametros.add(new BasicNameValuePair("qryIdCliente", String.valueOf(((MainActivity) fragment.getActivity()).user.getId())));
            parametros.add(new BasicNameValuePair("qryClienteDtaNasc", ""));
            parametros.add(new BasicNameValuePair("qryFotoURL", ""));
            parametros.add(new BasicNameValuePair("qryClienteOrigem", ""));
            parametros.add(new BasicNameValuePair("qryClienteNome", nome));
            parametros.add(new BasicNameValuePair("qryClienteEmail", email));
            parametros.add(new BasicNameValuePair("qryClienteTelefone", telefone));
            parametros.add(new BasicNameValuePair("qryClienteCPF", cpf));
            parametros.add(new BasicNameValuePair("qryPromocaoDataAceite", DateFormat.format("dd/MM/yyyy", new Date()).toString()));
            parametros.add(new BasicNameValuePair("qryPromocaoAceite", "S"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return parametros;
    }

    /**
     * Gson fills these fields by their serialized names.
     */
    private class RespostaServidor
    {
        @SuppressWarnings("unused")
        @SerializedName("status")
        boolean status;
        @SerializedName("mensagem")
        String mensagem;
        public boolean isStatus()
        {
            return status;
        }
        /**
         * Null or empty becomes an empty string, so the warning dialog always gets text.
         */
        public String getMensagem()
        {
            return StringsUtils.isNullOrEmpty(mensagem) ? "" : mensagem;
        }
    }
}
