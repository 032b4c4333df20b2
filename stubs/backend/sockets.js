// Stand-in for the ChatVideo backend's Socket.IO side. Every payload is sent as a JSON string,
// since the app's handlers cast args[0] to String and parse it with Gson.
//
// A client identifies itself with the handshake query "userId" (utils.SocketManager.initSocket).
// Events sent to the app:
//   joinedRoom          the client's current Room, to that client, on connecting (and on a room change)
//   roomUpdated         a Room whose numberOfUsers changed, to everyone
//   <user id>           UserUpdateEvent { type: "update", user } to that user's clients when the user changes
//   roomUsers           UserUpdateEvent { type: "join" | "leave" | "update", user } to the clients in that room
'use strict';
const store = require('./store');

let io;
// Handlers other modules add for each new client (rooms.js: changeRoom).
const connectionHandlers = [];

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
    for (const handler of connectionHandlers) handler(socket);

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
  roomUsersEvent(user.roomId, online ? 'join' : 'leave', user);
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

// The users list of a room: someone came, went or changed.
function roomUsersEvent(roomId, type, user) {
  io.to(roomChannel(roomId)).emit('roomUsers', JSON.stringify({ type, user }));
}

// The clients of a user leave one room's channel for another's.
function moveUserSockets(userId, fromRoomId, toRoomId) {
  io.in(userChannel(userId)).socketsLeave(roomChannel(fromRoomId));
  io.in(userChannel(userId)).socketsJoin(roomChannel(toRoomId));
}

function toUser(userId, event, obj) {
  io.to(userChannel(userId)).emit(event, JSON.stringify(obj));
}

function broadcast(event, obj) {
  io.emit(event, JSON.stringify(obj));
}

function onConnection(handler) {
  connectionHandlers.push(handler);
}

function disconnectAll() {
  io.disconnectSockets(true);
}

// Lives (lives.js): send to a channel's clients, empty a channel, count a user's clients.
function broadcastTo(channel, event, obj) {
  io.to(channel).emit(event, JSON.stringify(obj));
}

function leaveChannel(channel) {
  io.socketsLeave(channel);
}

async function clientsOf(userId) {
  return (await io.in(userChannel(userId)).fetchSockets()).length;
}

module.exports = { init, userChanged, roomCountChanged, disconnectAll, userChannel, roomChannel,
  roomUsersEvent, moveUserSockets, toUser, broadcast, onConnection,
  broadcastTo, leaveChannel, clientsOf };
