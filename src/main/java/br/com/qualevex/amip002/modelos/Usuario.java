/*
 * User entity with profile strings, a time value, a login flag, two load-completion flags, the
 * favorite menu page and a password. The constructor gives every string except senha an empty
 * value and sets the flags to false, so profile getters return "" rather than null until a setter
 * stores null. The Integer overloads map null and 0 to false and other numbers to true.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.sql.Entidade;
import br.com.qualevex.amip002.util.StringsUtils;

public class Usuario implements Entidade
{
	private int id;

	private long time;

	private String strNome;

	private String strEmail;

	private String strTelefone;

	private String strUrlFoto;

	private String strOrigem;

	private boolean logado;

	private boolean carregouTodosPontoLinhas;

	private boolean carregouTodosVendaSitPass;

	/**
	 * índice da página favorta
	 * @see MenuEnum#getOpcao()
	 */
	private int paginaFavorita;

	/**
	 * Has no constructor default, so it stays null until setSenha is called.
	 */
	private String senha;

	public Usuario()
	{
		this.id =  0;
		this.strNome = "";
		this.strEmail = "";
		this.strTelefone = "";
		this.strUrlFoto = "";
		this.strOrigem = "";
		// Default of 60000; setTime replaces it without any range check.
		this.time =  60 * 1000;
		this.logado = false;
		this.carregouTodosPontoLinhas = false;
		this.carregouTodosVendaSitPass = false;
		this.paginaFavorita = 0;
	}

	public String getStrNome()
	{
		// Falls back to a single space, not "", when StringsUtils reports the name as null or
		// empty, unlike the other fallbacks in these models.
		return StringsUtils.isNullOrEmpty(strNome) ? " " : strNome;
	}

	public void setStrNome(String strNome)
	{
		this.strNome = strNome;
	}

	public String getStrEmail()
	{
		return strEmail;
	}

	public void setStrEmail(String strEmail)
	{
		this.strEmail = strEmail;
	}

	public String getStrTelefone()
	{
		return strTelefone;
	}

	public void setStrTelefone(String strTelefone)
	{
		this.strTelefone = strTelefone;
	}

	public String getStrUrlFoto()
	{
		return strUrlFoto;
	}

	public void setStrUrlFoto(String strUrlFoto)
	{
		this.strUrlFoto = strUrlFoto;
	}

	public String getStrOrigem()
	{
		return strOrigem;
	}

	public void setStrOrigem(String strOrigem)
	{
		this.strOrigem = strOrigem;
	}

	public boolean isLogado()
	{
		return logado;
	}

	public void setLogado(boolean logado)
	{
		this.logado = logado;
	}

	public void setLogado(Integer logado)
	{
		this.logado = logado != null && logado != 0;
	}

	public boolean isCarregouTodosPontoLinhas()
	{
		return carregouTodosPontoLinhas;
	}

	public void setCarregouTodosPontoLinhas(boolean carregouTodosPontoLinhas)
	{
		this.carregouTodosPontoLinhas = carregouTodosPontoLinhas;
	}

	public void setCarregouTodosPontoLinhas(Integer carregou)
	{
		this.carregouTodosPontoLinhas = carregou != null && carregou != 0;
	}


	public boolean isCarregouTodosVendaSitPass()
	{
		return carregouTodosVendaSitPass;
	}

	public void setCarregouTodosVendaSitPass(boolean carregouTodosVendaSitPass)
	{
		this.carregouTodosVendaSitPass = carregouTodosVendaSitPass;
	}

	public void setCarregouTodosVendaSitPass(Integer carregou)
	{
		this.carregouTodosVendaSitPass = carregou != null && carregou != 0;
	}

	public int getPaginaFavorita()
	{
		return this.paginaFavorita;
	}

	/**
	 * Scans MenuEnum.values() in declaration order and returns the first constant whose getOpcao
	 * equals paginaFavorita. If no constant matches, e.g. for an index outside the menu's options,
	 * it returns MenuEnum.INICIO. The default index 0 maps to whichever constant reports option 0,
	 * if any.
	 */
	public MenuEnum getPaginaFavoritaMenuEnum()
	{
		for (MenuEnum me : MenuEnum.values())
		{
			if (me.getOpcao() == this.paginaFavorita)
			{
				return me;
			}
		}

		return MenuEnum.INICIO;
	}

	public void setPaginaFavorita(int paginaFavorita)
	{
		this.paginaFavorita = paginaFavorita;
	}

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public void setId(int id)
	{
		this.id = id;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setSenha(String senha)
	{
		this.senha = senha;
	}

	public String getSenha()
	{
		return senha;
	}
}
