/*
 * Fills one tool row from a ToolItem: the icon, the title text resolved through the owner's
 * resources, the click listener and the enabled state.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.widget.ListHelper;
import com.netease.mpay.widget.R;

class ToolItemBinder implements ListHelper.BindingAdapter.ItemBinder<LoginToolPage.ToolItem>
{
    final LoginToolPage owner;

    ToolItemBinder(LoginToolPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void bindItem( View itemView, LoginToolPage.ToolItem item, int position )
    {
        ImageView icon = (ImageView)itemView.findViewById( R.id.netease_mpay__login_tool_logo );
        TextView title = (TextView)itemView.findViewById( R.id.netease_mpay__login_tool_title );
        icon.setImageResource( item.iconRes );
        title.setText( owner.activity.getResources().getString( item.titleRes ) );
        itemView.setOnClickListener( item.clickListener );
        itemView.setEnabled( item.enabled );
        // GONE rather than INVISIBLE, so a row without an arrow, such as logout, also gives up the
        // arrow's space.
        itemView.findViewById( R.id.netease_mpay__login_tool_enter ).setVisibility( item.showArrow ? View.VISIBLE : View.GONE );
    }
}
