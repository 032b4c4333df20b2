// Stand-in for the ChatVideo backend's Socket.IO side. Every payload is sent as a JSON string,
// since the app's handlers cast args[0] to String and parse it with Gson.
//
// A client identifies itself with the handshake query "userId" (utils.SocketManager.initSocket).
// Events sent to the app:
//   joinedRoom          the client's current Room, to that client, on connecting (and on a room change)
//   roomUpdated         a Room whose numberOfUsers changed, to everyone
//   <user id>           UserUpdateEvent { type: "update", user } to that user's clients when the user changes
'use strict';
const store = require('./store');

let io;

const userChannel = id => 'user:' + id;
const roomChannel = id => 'room:' + id;

function init(server) {
  io = server;

  io.use((socket, next) => {
    const user = store.getUser(socket.handshake.query.userId);
    if (!user) return next(new Error('unknown_user'));
    socket.data.userId = user.id;
    next();
  });

  io.on('connection', socket => {
    const user = store.getUser(socket.data.userId);
    socket.join(userChannel(user.id));
    socket.join(roomChannel(user.roomId));
    setOnline(user, true);
    socket.emit('joinedRoom', JSON.stringify(store.getRoom(user.roomId)));

    socket.on('disconnect', async () => {
      const u = store.getUser(socket.data.userId);
      // Offline only once the user's last client has gone.
      if (u && (await io.in(userChannel(u.id)).fetchSockets()).length === 0) setOnline(u, false);
    });
  });
}

function setOnline(user, online) {
  if (user.online === online) return;
  user.online = online;
  userChanged(user);
  roomCountChanged(user.roomId);
}

// Tells the user's own clients that their record changed.
function userChanged(user) {
  io.to(userChannel(user.id)).emit(user.id, JSON.stringify({ type: 'update', user }));
}

// Recounts a room and, if the count changed, tells everyone.
function roomCountChanged(roomId) {
  if (store.countRoom(roomId)) io.emit('roomUpdated', JSON.stringify(store.getRoom(roomId)));
}

function disconnectAll() {
  io.disconnectSockets(true);
}

module.exports = { init, userChanged, roomCountChanged, disconnectAll, userChannel, roomChannel };
