/*
 * Binds a list of MenuVo items to row views inflated from row_list_menu, reusing any recycled view
 * the ListView passes in. The adapter keeps the caller's list reference, so getCount and getView
 * reflect that list as it stands. Each row's id is simply its position.
 */
package br.com.galdavio.android.antifurtolite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.galdavio.android.antifurtolite.R;
import br.com.galdavio.android.antifurtolite.vo.MenuVo;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	private Context context;
	private List<MenuVo> menus;

	public MenuListAdapter(Context context, List<MenuVo> menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int location) {
		return menus.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		MenuVo menu = menus.get(location);

		if (convertView == null)
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_list_menu, null);

		ImageView img = (ImageView) convertView.findViewById(R.id.row_list_menu_imagem);
		// An icon resource id above 0 wins. At 0 or below, the drawable held on the item is used
		// instead.
		if (menu.getIcone() > 0)
			img.setImageResource(menu.getIcone());
		else
			img.setImageDrawable(menu.getIconeDrawable());
		LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.row_list_menu_LinearLayoutPrincipal);

		CheckBox seleciona = (CheckBox) convertView.findViewById(R.id.row_list_menu_selecionado);
		if (menu.isSeleciona()) {
			seleciona.setVisibility(View.VISIBLE);
			seleciona.setChecked(menu.isSelecionado());
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so rows without one stay
			// aligned with rows that show it.
			seleciona.setVisibility(View.INVISIBLE);
		}
		TextView nome = (TextView) convertView.findViewById(R.id.row_list_menu_nome);
		nome.setText(menu.getNome());
		
		TextView descricao = (TextView) convertView.findViewById(R.id.row_list_menu_descricao);
		descricao.setText(menu.getDescricao());
		
		return convertView;
	}
}
