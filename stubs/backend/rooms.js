// Stand-in for the ChatVideo backend's rooms: the room list, creating and deleting a room, changing room
// and the users of a room page by page (RoomViewModel, UsersRoomViewModel). Answers are JSON; the socket
// events go out as JSON strings (see sockets.js):
//   roomsList   RoomUpdateEvent { type: "create" | "delete", room } to everyone
//   joinedRoom  the new current Room, to the client that changed room
//   roomUpdated a Room with its new count, to everyone (sockets.roomCountChanged)
//   roomUsers   UserUpdateEvent { type: "join" | "leave" | "update", user } to the clients in that room
'use strict';
const store = require('./store');
const sockets = require('./sockets');
const { route } = require('./rest');

// The order the app's user list keeps: guests first, then users who are live, more likes, then by id.
function compareUsers(a, b) {
  if (a.guest !== b.guest) return a.guest ? -1 : 1;
  if (a.live !== b.live) return a.live ? -1 : 1;
  if (a.likes !== b.likes) return b.likes - a.likes;
  return a.id < b.id ? -1 : a.id > b.id ? 1 : 0;
}

// Online users of a room, page 1 first.
function usersOfRoom(roomId, page, perPage) {
  const list = store.allUsers().filter(u => u.online && u.roomId === roomId).sort(compareUsers);
  return list.slice((page - 1) * perPage, page * perPage);
}

// Moves a user to a room: the clients of the user follow it, the old room hears "leave" and the new
// one "join", both counts go out, and the user's clients get joinedRoom.
function changeRoom(user, roomId) {
  const room = store.getRoom(roomId);
  if (!room || user.roomId === roomId) return false;
  const from = user.roomId;
  if (user.online) sockets.roomUsersEvent(from, 'leave', user);
  user.roomId = roomId;
  sockets.moveUserSockets(user.id, from, roomId);
  if (user.online) sockets.roomUsersEvent(roomId, 'join', user);
  sockets.roomCountChanged(from);
  sockets.roomCountChanged(roomId);
  sockets.toUser(user.id, 'joinedRoom', room);
  return true;
}

// Socket: changeRoom(roomId) from a client moves its user.
sockets.onConnection(socket => {
  socket.on('changeRoom', roomId => {
    const user = store.getUser(socket.data.userId);
    if (user) changeRoom(user, String(roomId));
  });
});

route('GET', '/api/rooms', () => [200, store.allRooms()]);

// Creates a room owned by "owner" (form field) named "name"; refused below config.likes_create_Sala likes.
// Answers Result<Room>.
route('POST', '/api/rooms', (req, body) => {
  const owner = store.getUser(body.owner);
  if (!owner) return [200, { success: false, error: 'user_not_found' }];
  const name = (body.name || '').trim();
  if (!name) return [200, { success: false, error: 'room_name_empty' }];
  if (owner.likes < store.config.likes_create_Sala) return [200, { success: false, error: 'min_likes_create' }];
  const room = store.createRoom(name);
  room.owner = owner.id;
  sockets.broadcast('roomsList', { type: 'create', room });
  return [200, { success: true, data: room }];
});

// Deletes a room; its users go back to the default room. The default room stays.
route('DELETE', '/api/rooms/:id', (req, body, params) => {
  const room = store.getRoom(params.id);
  if (!room || room === store.defaultRoom()) return [200, { success: false, error: 'room_not_found' }];
  for (const u of store.allUsers()) if (u.roomId === room.id) changeRoom(u, store.defaultRoom().id);
  store.deleteRoom(room.id);
  sockets.broadcast('roomsList', { type: 'delete', room });
  return [200, { success: true, data: room }];
});

// getUsers(room, page, perPage): page from 1.
route('GET', '/api/rooms/:id/usuarios', (req, body, params) => {
  const page = Math.max(1, parseInt(params.page, 10) || 1);
  const perPage = Math.max(1, parseInt(params.perPage, 10) || 50);
  return [200, usersOfRoom(params.id, page, perPage)];
});

module.exports = { changeRoom, usersOfRoom };
