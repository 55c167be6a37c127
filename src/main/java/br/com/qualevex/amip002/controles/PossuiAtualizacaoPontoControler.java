/*
 * Decides whether to ask the server about bus stop updates. It makes sure a base update date is
 * stored, parses it as dd/MM/yyyy and, when StaticsUtils.isPassouTresDias accepts that date, calls
 * the service. The service's listener stores the answer as the pending-update flag.
 */
package br.com.qualevex.amip002.controles;

import android.content.Context;

import br.com.qualevex.amip002.servicos.rmtc.PossuiAtualizacaoPontoService;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PossuiAtualizacaoPontoControler
{
    private PossuiAtualizacaoPontoService service;
    private Context context;

    public PossuiAtualizacaoPontoControler(Context context)
    {
        this.context = context;
        service = new PossuiAtualizacaoPontoService(context);
    }

    public void verificaSePossuiAtualizacao()
    {
        try
        {
            // A null or empty date is initialized first, then read again below for parsing.
            if (StringsUtils.isNullOrEmpty(StaticsUtils.getDataBasePontosAtualizacao(context)))
            {
                StaticsUtils.inicializaDataBasePontosAtualizacao(context);
            }
            else
            {
                StaticsUtils.getDataBasePontosAtualizacao(context);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            // The stored text must match dd/MM/yyyy; otherwise parse throws ParseException, which
            // is logged to Crashlytics and no request is made.
            calendar.setTime(simpleDateFormat.parse(StaticsUtils.getDataBasePontosAtualizacao(context)));
            if (StaticsUtils.isPassouTresDias(calendar))
            {
                // The answer arrives later through the listener, so this method returns without
                // waiting for it.
                service.verificaSePossuiAtualizacaoPontos(listenerRequisicaoAtualizacao());
            }
        }
        catch (ParseException e)
        {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    private Response.Listener<Boolean> listenerRequisicaoAtualizacao()
    {
        // Stores the server's answer. The shown-warning flag is reset only when the server reports
        // stops that were not already reported, so an answered warning does not come back.
        return possuiAtualizacao ->
        {
            if (possuiAtualizacao && !StaticsUtils.isPossuiAtualizacaoPontos(context))
                StaticsUtils.setMostrouAvisoAtualizacaoPontos(false, context);
            StaticsUtils.setPossuiAtualizacaoPontos(possuiAtualizacao, context);
        };
    }
}
