/*
 * Plain mutable holder for one menu entry: a code, a name, a description, an icon as an int or a
 * Drawable, and the two flags seleciona and selecionado. It does no checks, and every field starts
 * at its Java default.
 */
package br.com.galdavio.android.antifurtolite.vo;

import android.graphics.drawable.Drawable;

/**
 * Item das listas de menu
 */
public class MenuVo {
	private int codigo;
	private String nome;
	private String descricao;
	private int icone;
	private Drawable iconeDrawable;
	/**
	 * Independent of selecionado; setting one never changes the other.
	 */
	private boolean seleciona;
	private boolean selecionado;

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getIcone() {
		return icone;
	}

	public void setIcone(int icone) {
		this.icone = icone;
	}

	public Drawable getIconeDrawable() {
		return iconeDrawable;
	}

	public boolean isSeleciona() {
		return seleciona;
	}

	public void setSeleciona(boolean seleciona) {
		this.seleciona = seleciona;
	}

	public boolean isSelecionado() {
		return selecionado;
	}

	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}
}
