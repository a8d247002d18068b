/*
 * Binds a list of VK users to rows showing photo, full name, online markers and an optional sort
 * string. Rows can also act as friend-request entries when isRequest is set. Each accept or hide
 * button sends a VK friends.add request and then removes that user's row. Each bind resets every
 * view it touches, because RecyclerView reuses rows. The adapter keeps the caller's list itself,
 * so removeAt and addData change that same list. Row clicks go to the ItemClickListener set
 * through setClickListener.
 */
package com.app.vfeed.section.likelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.ViewHolder>{

    /**
     * Same object the caller passed in, not a copy; every removal and append here shows up in the
     * caller's list too.
     */
    private ArrayList<User> users;
    private ItemClickListener mClickListener;
    /**
     * When true, the sort string is never shown.
     */
    private boolean isSearch;
    /**
     * When true, rows show the accept and hide buttons and the message area.
     */
    private boolean isRequest;

    ///// Конструктор /////
    public LikesAdapter(ArrayList<User> users, boolean isSearch, boolean isRequest) {
        this.users = users;
        this.isSearch = isSearch;
        this.isRequest = isRequest;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Инициализация разметки
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_friends_item, parent, false);
        return new ViewHolder(v);
    }

    ///// Добавление данных в конец ArrayList /////
    public void addData(ArrayList<User> itemNames) {
        // Appends to the list the adapter binds from; this method makes no notify call itself.
        this.users.addAll(itemNames);
    }

    ///// Основной метод (здесь мы вручную инициализируем данные) /////
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Taken from a row view so Picasso, the toasts and the colour lookup all use the same
        // context.
        final Context context = holder.imageView.getContext();
        //PHOTO
        Picasso.with(context).load(users.get(position).getPhoto100()).into(holder.imageView);

        //NAME
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(users.get(position).getFirstName() + " " +
                users.get(position).getLastName()); //Установка текста

        //ONLINE
        holder.onlineLayout.setVisibility(View.GONE);
        // A recycled row may still show an earlier user's marker, so it is hidden first and shown
        // only when online equals "1"; a null value counts as offline.
        if (users.get(position).getOnline() != null && users.get(position).getOnline().equals("1"))
            holder.onlineLayout.setVisibility(View.VISIBLE);

        //ONLINE MOBILE
        holder.onlineMobileLayout.setVisibility(View.GONE);
        // Mobile online takes priority: when online_mobile is "1" the plain online marker is
        // hidden again, so at most one marker is visible.
        if (users.get(position).getOnlineMobile() != null && users.get(position).getOnlineMobile().equals("1")) {
            holder.onlineLayout.setVisibility(View.GONE);
            holder.onlineMobileLayout.setVisibility(View.VISIBLE);
        }

        //SORT STRING
        holder.sortTV.setVisibility(View.GONE);
        // The sort string shows only outside search mode and only when the user has one.
        if (users.get(position).getSort() != null && !isSearch) {
            holder.sortTV.setVisibility(View.VISIBLE);
            holder.sortTV.setText(users.get(position).getSort());
        }

        //Нажатие по строке
        holder.mainLayout.setOnClickListener(v -> mClickListener.onItemClick(users.get(position)));

        //ЕСЛИ ЗАПРОС ДРУЖБЫ, ТО УСТАНАВЛИВАЕМ КНОПКИ
        if (isRequest) {
            holder.acceptReq.setVisibility(View.VISIBLE);
            holder.cancelReq.setVisibility(View.VISIBLE);
            holder.messageUp.setVisibility(View.VISIBLE);
            // Restores the layout's original text colours taken in the ViewHolder, since the
            // city-only branch below turns messageUp gray and a reused row would keep that.
            holder.messageUp.setTextColor(holder.messageUpColors);
            holder.messageDown.setVisibility(View.GONE);

            //ПРОВЕРКА НА НАЛИЧИЕ СООБЩЕНИЯ
            if (users.get(position).getDescription() != null)  {

                //ПРОВЕРКА НА НАЛИЧИЕ ГОРОДА
                if (!users.get(position).getCityTitle().equals("")) {
                    // With both a message and a city, the message goes on top and the city on the
                    // lower line; with a message only, the lower line stays hidden.
                    holder.messageUp.setText(users.get(position).getDescription()); // Ставим сообщение
                    //ОТОБРАЖЕНИЕ ГОРОДА НИЖНИМ СЛОЕМ
                    holder.messageDown.setVisibility(View.VISIBLE);
                    holder.messageDown.setText(users.get(position).getCityTitle());
                }
                else
                    holder.messageUp.setText(users.get(position).getDescription()); // Ставим сообщение

            } else {
                //ЕСЛИ ГОРОД ЕСТЬ ТО ОТОБРАЖАЕМ ЕГО
                if (!users.get(position).getCityTitle().equals("")) {
                    // With no message, the city moves to the top line in gray; with neither, the
                    // top line is hidden.
                    holder.messageUp.setText(users.get(position).getCityTitle()); // Ставим город, так как сообщение отсутствует
                    holder.messageUp.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
                }
                else //В ИНОМ СЛУЧАЕ ОТКЛЮЧАЕМ ПОЛЕ С СООБЩЕНИЕМ
                    holder.messageUp.setVisibility(View.GONE);
            }

            //ПРИНЯТИЕ ЗАПРОСА
            holder.acceptReq.setOnClickListener(v -> {
                // position is fixed when the row is bound, so the user is read at click time and
                // kept for the reply.
                final User user = users.get(position);
                VKRequest request = new VKRequest("friends.add", VKParameters.from("user_id", user.getId())); //Разметка запроса
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // Runs only when the request succeeds; the user's row is removed after the
                        // toast.
                        Toast.makeText(context, "Добавлен", Toast.LENGTH_SHORT).show();
                        // The user is found again by object rather than by the bound position,
                        // because rows may have shifted. Example: with rows A, B, C, if B is
                        // removed first, C moves from index 2 to 1, and indexOf returns 1. If the
                        // user is already gone, indexOf returns -1 and nothing is removed.
                        int index = users.indexOf(user);
                        if (index != -1)
                            removeAt(index);
                    }
                });
            });

            //ОТКЛОНЕНИЕ( СКРЫТИЕ ) ЗАПРОСА
            holder.cancelReq.setOnClickListener(v -> {
                final User user = users.get(position);
                // Same method as accept, differing only by follow 1; the result is reported as
                // hidden.
                VKRequest request = new VKRequest("friends.add", VKParameters.from("user_id", user.getId(), "follow", 1)); //Разметка запроса
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        Toast.makeText(context, "Скрыт", Toast.LENGTH_SHORT).show();
                        // Same lookup as accept, so a reply that arrives after earlier removals
                        // still removes the right row.
                        int index = users.indexOf(user);
                        if (index != -1)
                            removeAt(index);
                    }
                });
            });
        }
    }

    ///// Удаление позиции /////
    public void removeAt(int position) {
        users.remove(position);
        // notifyItemRemoved animates the removed row, and the range change rebinds the rows below
        // so their click handlers see the new positions. Example: removing index 1 from four users
        // leaves size 3 and rebinds from index 1 on.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, users.size());
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so removals and appends change the count at once.
        return users.size();
    }

    ///// Относится к холдеру /////
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView imageView;
        private Button acceptReq;
        private Button cancelReq;
        private TextView messageUp;
        private TextView messageDown;
        private ColorStateList messageUpColors;
        private RelativeLayout onlineLayout;
        private RelativeLayout onlineMobileLayout;
        private TextView sortTV;
        private RelativeLayout mainLayout;

        ///// Конструктор (view это строка RecyclerView) /////
        public ViewHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
            imageView = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name_center);
            onlineLayout = (RelativeLayout) v.findViewById(R.id.online_layout);
            onlineMobileLayout = (RelativeLayout) v.findViewById(R.id.online_mobile_layout);
            sortTV = (TextView) v.findViewById(R.id.sort_tv);
            messageUp = (TextView) v.findViewById(R.id.message_up);
            // Taken before any bind changes the colour, so it holds the layout's own colours that
            // onBindViewHolder puts back.
            messageUpColors = messageUp.getTextColors();
            messageDown = (TextView) v.findViewById(R.id.message_down);
            acceptReq = (Button) v.findViewById(R.id.accept_button);
            cancelReq = (Button) v.findViewById(R.id.cancel_button);
        }
    }

    ////////////////// ClickListener ///////////////////

    public interface ItemClickListener {
        void onItemClick(User user);
    }

    ///// Установка слушателя нажатий по строке /////
    public void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; the row click handlers read this field when a row is
        // tapped.
        mClickListener = itemClickListener;
    }
}
